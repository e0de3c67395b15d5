/*
 * Int constants that name each event kind. Retention is SOURCE, so only source-level checks see
 * the annotation.
 */
package com.dalvevo.android.internal.kit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface KitType {
    int UNDEFINED = -1;

    int INSTALL = 0;
    int OPEN = 1;
    int LOGIN = 2;
    int REGISTER = 3;
    int QUICK_PLAY = 4;
    int PAYMENT = 5;
}
