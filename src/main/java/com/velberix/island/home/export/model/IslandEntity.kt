package com.velberix.island.home.export.model

data class IslandEntity(
    // 岛屿名
    var name: String?,
    // 岛屿ID
    var id: String,
    // 岛文字
    var displayName: String?,
    // 岛屿描述
    var desc: String?,
    // 岛屿X坐标
    var xCoordinate: Double,
    // 岛屿Y坐标
    var yCoordinate: Double,
    // 岛屿范围
    @JvmField var area: Double,
    // 岛屿icon url
    var icon: String?,
    // 岛的形状
    @JvmField var shape: Int?,
    // 岛的类型标识，注意与 shape 的区别
    var type: String?,
    // 岛是第几层
    @JvmField var level: Int?,
    // 岛的父岛ID
    var parentId: String?,
    // 是否推荐
    var recFlag: Boolean?,
    // 背景色
    var bgColor: String?,
    // 透明度
    var transparency: Float?,
    // 关注用户名
    var followerNickName: String?,
    // 岛的关系图
    var relations: List<Relation>?,
    // 岛iconUrl
    var islandsIcon: String?
)
