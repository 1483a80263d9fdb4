// Stand-in for xUtils 2 (com.lidroid.xutils), no registry serves it:
// a method (AdapterView, View, int, long) that ViewUtils binds as the item click listener of each view id.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
    int[] value();
}
