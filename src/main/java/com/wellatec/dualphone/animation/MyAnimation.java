package com.wellatec.dualphone.animation;

import android.content.Context;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.wellatec.dualphone.R;

/**
 * Loads animation resources from the supplied context.
 */
public class MyAnimation
{
    private Context context;

    public MyAnimation(Context context)
    {
        this.context = context;
    }

    /**
     * Each call inflates a new set, so callers never share animation state; the cast fails if the
     * resource root is not a set.
     */
    public AnimationSet getScaleBounce()
    {
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(
                context, R.anim.scale_bounce);

        return animationSet;
    }

    public AnimationSet getScaleBounceLong()
    {
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(
                context, R.anim.scale_bounce_long);

        return animationSet;
    }

    public AnimationSet getAlpha()
    {
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(
                context, R.anim.alpha);

        return animationSet;
    }

    public AnimationSet getShake()
    {
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(
                context, R.anim.shake);

        return animationSet;
    }
}
