/*
 * Captures ArrayMap<String, String> as a Gson type, so its generic arguments survive erasure when
 * parsing.
 */
package com.velberix.island.home.activity

import android.util.ArrayMap
import com.google.gson.reflect.TypeToken

class ArrayMapTypeToken : TypeToken<ArrayMap<String, String>>()
