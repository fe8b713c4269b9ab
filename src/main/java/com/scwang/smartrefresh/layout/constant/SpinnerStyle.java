/*
 * Five constants with no fields or methods; callers tell them apart by identity or ordinal.
 */
package com.scwang.smartrefresh.layout.constant;

/**
 * The declaration order fixes each constant's ordinal() and its position in values(), so inserting
 * or reordering changes both.
 */
public enum SpinnerStyle {
    Translate,      //位移
    Scale,          //缩放
    FixedBehind,    //固定（在后面）
    FixedFront,     //固定（在前面）
    MatchLayout;
}
