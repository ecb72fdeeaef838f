/*
 * Callback contract for a rotation, with hooks for before, during and after it. The end hook
 * receives an int position and a money string.
 */
package com.evnenia.superbean.interfaces;

import android.animation.ValueAnimator;
import android.widget.ImageView;

public interface RotateListener {

    /**
     * 旋转前
     */
    void rotateBefore(ImageView mAwardView);

    /**
     * 旋转中
     * @param animation
     */
    void rotating(ValueAnimator animation);

    /**
     * 旋转后
     * @param position
     */
    void rotateEnd(int position,String money);
}
