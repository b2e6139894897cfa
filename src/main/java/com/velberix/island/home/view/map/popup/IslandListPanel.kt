/*
 * Lays a full-size ConstraintLayout over the given parent view and fills it with one text label
 * per island, used as way-point markers for a MapWidget. setIslands creates the labels as GONE and
 * stacks them by list index. Each updatePositions call copies the widget's scroll, size and scale.
 * It then hides the label of every island whose box lies fully inside the viewport, shows the rest
 * and re-anchors them to the left or right edge. Labels are found again by an id made from
 * R.id.island_way_point plus the island id's hash code, which createView, removeIsland and
 * updatePositions all share.
 */
package com.velberix.island.home.view.map.popup

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ls.widgets.map.MapWidget
import com.velberix.island.home.R
import com.velberix.island.home.export.model.IslandEntity
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import java.util.ArrayList

class IslandListPanel(
    private val context: Context,
    private val parentView: ViewGroup
) {
    // 动态添加的容器（不依赖固定ID）
    private var container: ConstraintLayout? = null
    private var islands: ArrayList<IslandEntity>? = null
    private var onItemClick: ((IslandEntity) -> Unit)? = null
    /**
     * Viewport state copied from the widget in updatePositions and read by isLeftHalf, isTopHalf
     * and buildLayoutParams; it stays zero until the first update.
     */
    private var scrollX = 0
    private var scrollY = 0
    private var viewWidth = 0
    private var viewHeight = 0
    private var scale = 0F

    init {
        addContainer()
        // Scale starts at 1, so positions computed before the first updatePositions use unscaled
        // map coordinates.
        scale = 1F
    }

    // 设置岛屿数据
    fun setIslands(data: ArrayList<IslandEntity>) {
        islands = data
        // Labels are added for the whole list, and labels already in the container are not removed
        // here.
        addAllViews()
    }

    // 移除指定岛屿视图
    fun removeIsland(entity: IslandEntity) {
        islands?.remove(entity) // 从列表中移除数据

        // 从容器中移除视图
        container?.let { cont ->
            val viewId = R.id.island_way_point + entity.id.hashCode()
            // Uses the same id formula as createView; if no label matches, only the data entry is
            // removed.
            cont.findViewById<View>(viewId)?.let { v ->
                cont.removeView(v)
            }
        }
    }

    // 设置点击事件监听
    fun setOnItemClick(click: (IslandEntity) -> Unit) {
        onItemClick = click
    }

    // 更新视图位置
    fun updatePositions(widget: MapWidget) {
        this.scrollX = widget.scrollX
        this.scrollY = widget.scrollY
        this.viewWidth = widget.width
        this.viewHeight = widget.height
        this.scale = widget.scale

        islands?.forEach { item ->
            // 计算岛屿在滚动坐标系中的位置
            val viewLeft = item.xCoordinate * scale
            val viewTop = item.yCoordinate * scale
            val viewRight = (item.xCoordinate + 100) * scale
            val viewBottom = (item.yCoordinate + 100) * scale

            // 检查岛屿是否在当前视口内
            val isInView = viewLeft > scrollX && viewRight < (scrollX + viewWidth) &&
                    viewTop > scrollY && viewBottom < (scrollY + viewHeight)

            // 获取已存在的视图
            container?.let { cont ->
                val viewId = R.id.island_way_point + item.id.hashCode()
                cont.findViewById<AppCompatTextView?>(viewId)?.let { view ->
                    // 岛屿在视口内时隐藏路标，否则显示
                    view.visibility = if (isInView) View.INVISIBLE else View.VISIBLE
                    // 判断当前路标在左半边还是右半边
                    if (view.visibility == View.VISIBLE) {
                        // Only shown labels get a new background and layout; hidden labels keep
                        // their last params.
                        val toLeft = isLeftHalf(item)
                        if (toLeft) {
                            view.setBackgroundResource(R.drawable.bg_way_point_left)
                        } else {
                            view.setBackgroundResource(R.drawable.bg_way_point_right)
                        }
                        // The child index takes the place of the list index from addAllViews, so
                        // each label keeps its vertical stacking offset.
                        container?.updateViewLayout(
                            view,
                            buildLayoutParams(
                                isTopHalf(item),
                                toLeft,
                                container?.indexOfChild(view) ?: 0
                            )
                        )
                    }
                }
            }
        }
    }

    private fun addContainer() {
        // 构建容器
        val container = ConstraintLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        this.container = container

        // 添加到指定父容器
        parentView.addView(container)
    }

    // 动态添加所有视图
    private fun addAllViews() {
        // The list index sets each label's vertical offset in buildLayoutParams.
        islands?.forEachIndexed { index, island ->
            // 创建视图
            val left = isLeftHalf(island)
            val params = buildLayoutParams(
                isTopHalf(island),
                left,
                index
            )
            val view = createView(left, island)

            // 添加视图到容器
            container?.addView(view, params)
        }
    }

    // 判断是否在左半边
    private fun isLeftHalf(item: IslandEntity): Boolean {
        // Compares the scaled x with the viewport's horizontal midpoint in scroll coordinates:
        // x=100 at scale 2 gives 200, which is less than 0 + 600/2 = 300 and so counts as left.
        return item.xCoordinate * scale < (scrollX + viewWidth / 2)
    }

    // 判断是否在上半边
    private fun isTopHalf(item: IslandEntity): Boolean {
        return item.yCoordinate * scale < (scrollY + viewHeight / 2)
    }

    // 构建约束布局参数（支持动态margin）
    private fun buildLayoutParams(
        isInTopHalf: Boolean,
        isInLeftHalf: Boolean,
        index: Int
    ): ConstraintLayout.LayoutParams {

        // 动态设置上下左右间隔（随索引增加纵向偏移）
        val verticalGap = 100
        val startDistance = 10
        val endDistance = 10
        // Top-half labels start 300 px down and bottom-half labels start at half the view height,
        // each next index 100 px lower: index 2 gives 500 in the top half, or 700 with a view
        // height of 1000.
        val topMargin = if (isInTopHalf) 300 + index * verticalGap else viewHeight / 2 + index * verticalGap

        return ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Left labels are pinned to the parent's start edge and right labels to its end edge,
            // each with a 10 px side margin.
            if (isInLeftHalf) {
                // 左侧面板：连接到父容器顶部和左侧
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                this.topMargin = topMargin
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                leftMargin = startDistance
            } else {
                // 右侧面板：连接到父容器顶部和右侧
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                this.topMargin = topMargin
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                rightMargin = endDistance
            }
        }
    }

    // 创建按钮（仅修改布局相关属性）
    private fun createView(isLeftSide: Boolean, entity: IslandEntity): AppCompatTextView {
        return AppCompatTextView(context).apply {
            // This id must match the lookups in removeIsland and updatePositions.
            id = R.id.island_way_point + entity.id.hashCode()
            // Stays GONE until updatePositions finds the island outside the viewport.
            visibility = View.GONE
            text = entity.displayName
            setTextColor(ContextCompat.getColor(context, R.color.black))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dpToPx(10f).toFloat())
            gravity = Gravity.CENTER
            if (isLeftSide) {
                setBackgroundResource(R.drawable.bg_way_point_left)
            } else {
                setBackgroundResource(R.drawable.bg_way_point_right)
            }

            val drawable: Drawable = resources.getDrawable(R.drawable.ic_way_point_fire)
            // setCompoundDrawables draws nothing unless the bounds are set first.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            setCompoundDrawables(drawable, null, null, null)

            // 按钮内边距
            val horizontalPadding = 20
            val verticalPadding = 0
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)

            // The callback is read at click time, so setOnItemClick can also be called after
            // setIslands.
            setOnClickListener {
                onItemClick?.invoke(entity)
            }
        }
    }
}
