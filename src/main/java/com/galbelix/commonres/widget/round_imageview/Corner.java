/*
 * Empty marker annotation with SOURCE retention, so it never reaches class files.
 */
package com.galbelix.commonres.widget.round_imageview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Corner {
}
