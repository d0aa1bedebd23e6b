/*
 * Wraps a Context and loads four animation resources as AnimationSet objects, with one method per
 * resource.
 */
package com.wellatec.dualphone.animation;

import android.content.Context;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.wellatec.dualphone.R;

public class MyAnimation
{
    private Context context;

    public MyAnimation(Context context)
    {
        this.context = context;
    }

    public AnimationSet getScaleBounce()
    {
        // Each call inflates a new animation from the resource. The cast requires the resource's
        // root element to be a set, and otherwise throws ClassCastException.
        return (AnimationSet) AnimationUtils.loadAnimation(
                context, R.anim.scale_bounce);
    }

    public AnimationSet getScaleBounceLong()
    {
        return (AnimationSet) AnimationUtils.loadAnimation(
                context, R.anim.scale_bounce_long);
    }

    public AnimationSet getAlpha()
    {
        return (AnimationSet) AnimationUtils.loadAnimation(
                context, R.anim.alpha);
    }

    public AnimationSet getShake()
    {
        return (AnimationSet) AnimationUtils.loadAnimation(
                context, R.anim.shake);
    }
}
