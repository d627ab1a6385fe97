/*
 * Holds the layout state for one labelled container: the LinearLayout that hosts the views, the
 * components placed so far with their bounding rectangles, and a running x/y offset. The getters
 * return the live list and map, not copies, so changes made through them alter this state
 * directly. clear() resets the views, the collections and both offsets together so they stay in
 * step.
 */
package org.renvaren.app.android.scripture.layout;

import android.graphics.Rect;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvaren.app.android.common.components.Component;
import org.renvaren.app.android.common.components.ComponentOwner;

public class ComponentLayoutState {
    private String label;
    private ComponentOwner owner;
    private LinearLayout container;
    private List<Component> components;
    /**
     * Bounds are looked up by Component in a HashMap, so they follow the Component's equals and
     * hashCode.
     */
    private Map<Component, Rect> componentBounds;
    /**
     * Both offsets start at zero and clear() puts them back to zero.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    public ComponentLayoutState(String label, ComponentOwner owner, LinearLayout container) {
        this.label = label;
        this.owner = owner;
        this.container = container;
        components = new ArrayList<Component>();
        componentBounds = new HashMap<Component, Rect>();
    }

    public void clear() {
        // The container's child views are removed along with the component records, so the
        // on-screen views are emptied together with the lists.
        container.removeAllViews();
        components.clear();
        componentBounds.clear();

        offsetX = 0;
        offsetY = 0;
    }

    public Map<Component, Rect> getComponentBounds() {
        return this.componentBounds;
    }

    public List<Component> getComponents() {
        return this.components;
    }

    public LinearLayout getContainer() {
        return this.container;
    }

    public ComponentOwner getOwner() {
        return owner;
    }

    public String getLabel() {
        return label;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }
}
