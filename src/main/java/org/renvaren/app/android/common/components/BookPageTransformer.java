package org.renvaren.app.android.common.components;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import ext.app.base.shared.common.media.PageTransition;

/**
 * BookPageTransformer.java
 *
 * Moves a book's pages as they change, in the way its page transition says.
 *
 */
public class BookPageTransformer implements ViewPager.PageTransformer {

    private PageTransition transition;

    public BookPageTransformer(PageTransition transition) {
        this.transition = transition;
    }

    public void setTransition(PageTransition transition) {
        this.transition = transition;
    }

    // position: -1 the page left of the screen, 0 on it, 1 right of it
    @Override
    public void transformPage(@NonNull View page, float position) {
        float translation = 0;
        float alpha = 1;
        if (transition == PageTransition.FADE) {
            // The pages stay where they are and fade into each other
            translation = -position * page.getWidth();
            alpha = Math.max(0, 1 - Math.abs(position));
        } else if (transition == PageTransition.SLIDE_OVER && position < 0) {
            // The page on the left stays where it is while the one on its right slides over it
            translation = -position * page.getWidth();
        }
        page.setTranslationX(translation);
        page.setAlpha(alpha);
        // A page held on the screen is hidden once it is out of sight, so it takes no touches
        boolean outOfSight = position <= -1 || position >= 1;
        page.setVisibility(transition != PageTransition.SLIDE && outOfSight ? View.INVISIBLE : View.VISIBLE);
    }
}
