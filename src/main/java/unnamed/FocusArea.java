/*
 * Shows one node of a foldable menu tree as a focusable widget. Its first child is always the
 * TreeRow header, and the sub-items are FocusArea widgets built from the MenuNode's children the
 * first time the node expands. Expanding, collapsing and relayout stack the children vertically
 * and then ask the parent to relayout, so size changes travel up to the enclosing ScrollContainer.
 * Presses and LEFT/FIRE/RIGHT keys toggle non-leaf items. On a leaf, they pass routeIndex and a
 * "Parent>Child" label to the container's setTarget.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Focusable menu item container, foldable when containing sub menu items.
 */
public final class FocusArea extends ComponentContainer {

    /**
     * True between expand() and collapse(); handlePress and handleKey read it to pick which of the
     * two to run.
     */
    public boolean expanded = false;
    /**
     * Fixed at construction: false only when the MenuNode had a non-empty child list.
     */
    public boolean leaf = true;

    public TreeRow view = null;

    public String label = null;
    /**
     * Set by addChildren from the child MenuNode's id; handed to setTarget when this leaf is
     * selected.
     */
    public long routeIndex;
    private MenuNode source = null;
    /**
     * Keeps expand() from building the sub-items twice; set on the parent item once addChildren
     * has run.
     */
    private boolean childrenLoaded = false;


    public FocusArea(MenuNode item) {

        // The row font comes from resources treeItemFont.
        this(item, TextUtil.resources.treeItemFont);
    }

    /**
     * Icon state 1 marks an item with children and 0 a leaf. The header row is added first, so it
     * is child 0, which collapse() relies on when it hides every later child.
     */
    public FocusArea(MenuNode item, int fontIndex) {

        label = item.getLabel();
        view = new TreeRow(label, fontIndex);
        Vector items = item.getChildren();

        if (items != null && items.size() > 0) {
            view.setIconState(1);
            leaf = false;
        } else {
            view.setIconState(0);
            leaf = true;
        }
        view.highlighted = false;
        setHeight(view.height);
        width = view.width;
        addChild(view);
        source = item;
    }

    private void addChildren(FocusArea item, Vector items) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                MenuNode child = (MenuNode)items.elementAt(i);
                // Nested items use the default tree font, not the fontIndex of this item.
                FocusArea itemWidget = new FocusArea(child);

                itemWidget.routeIndex = child.getId();

                item.addChild(itemWidget);

                // Sub-items are indented 9 px. The y set here uses the header height, but expand()
                // overwrites every child's y when it stacks them.
                itemWidget.x = 9;
                itemWidget.y = i * this.height;
            }
        }

        item.childrenLoaded = true;
    }

    /**
     * Stacks all children, header included, from y 0 and sets the height to their sum. With a 20
     * px header and two 20 px sub-items, the sub-items land at y 20 and 40 and the height becomes
     * 60. Width only grows, to the widest child's right edge.
     */
    private void expand() {
        if (!childrenLoaded) {
            addChildren(this, source.getChildren());
        }

        expanded = true;
        view.highlighted = true;

        int y0 = 0;
        for (int j = 0, count = getChildCount(); j < count; j++) {
            Widget child = getChild(j);
            child.visible = true;
            child.y = y0;

            if (child.x + child.width > width) {
                width = child.x + child.width;
            }

            y0 += child.height;
        }

        setHeight(y0);

        // position of the item relative to the scrolled view
        int off = 0;
        int scrollOff = 0;
        Widget seed = view;

        // Sums the y and scrollOffset of every ancestor of the header. With panelHeight 200 and no
        // scrolling the limit is 178, so an item at 180 moves focus on with focusNext.
        while (seed.parent != null) {
            off += seed.parent.y;
            scrollOff += seed.parent.scrollOffset;
            seed = seed.parent;
        }

        if(off >= scrollOff + TextUtil.resources.panelHeight
            - 18 - 4) {
            focusNext();
        }

        // The parent must be a FocusArea or a ScrollContainer; any other non-null parent fails the
        // cast.
        if (parent instanceof FocusArea) {
            ((FocusArea)parent).relayout();
        } else {
            ((ScrollContainer)parent).relayout();
        }
    }

    /**
     * Hides every child after index 0, so only the header stays visible, and shrinks the item back
     * to the header's size. Sub-items stay built for the next expand.
     */
    private void collapse() {
        expanded = false;
        view.highlighted = false;
        setHeight(view.height);
        width = view.width;

        for (int j = 1, count = getChildCount(); j < count; j++) {
            Widget child = getChild(j);
            child.visible = false;
        }


        if (parent instanceof FocusArea) {
            ((FocusArea)parent).relayout();
        } else {
            ((ScrollContainer)parent).relayout();
        }
    }

    /**
     * Re-stacks the children after a nested item changed height, then passes the call upward. It
     * makes every child visible, so it is only reached from an item that is already expanded.
     */
    private void relayout() {
        int offset = 0;

        for (int i = 0, count = getChildCount(); i < count; i++) {
            Widget child = getChild(i);
            child.visible = true;

            if (child.x + child.width > width) {
                width = child.x + child.width;
            }

            child.y = offset;
            offset += child.height;
        }

        setHeight(offset);

        if (parent instanceof FocusArea) {
            ((FocusArea)parent).relayout();
        } else {
            ((ScrollContainer)parent).relayout();
        }
    }

    /**
     * Walks up through nested FocusArea parents and returns the first ScrollContainer. Returns
     * null when the chain ends first.
     */
    private ScrollContainer findContainer() {
        if (parent == null) {
            return null;
        }

        if (parent instanceof ScrollContainer) {
            return (ScrollContainer)parent;
        } else {
            return ((FocusArea)parent).findContainer();
        }        
    }

    /**
     * Only presses inside the header row are handled here; they always return true. Presses
     * elsewhere go to the container's handling, which can reach the sub-items.
     */
    public final boolean handlePress(int x, int y) {
        if (ComponentContainer.containsPoint(view, x, y)) {
            if (!leaf) {
                view.requestFocus();

                if (!expanded) {
                    expand();
                } else {
                    collapse();
                }
            } else if (leaf) {
                // On a leaf, the first press only focuses it; a press while focused selects it.
                // The selection label is "Parent>Child" when the parent's first child is a
                // TreeRow.
                if (parent.hasFocus() && parent.getFocusedChild() == this) {
                    ScrollContainer container = findContainer();
                    String label = "";

                    if (container != null) {
                        Widget parentMenu = parent.getChild(0);

                        if(parentMenu instanceof TreeRow) {
                            label = ((TreeRow)parentMenu).label + ">";
                        }

                        container.setTarget(routeIndex, label + this.label);
                    }
                } else {
                    this.requestFocus();
                }
            }

            return true;
        }

        return super.handlePress(x, y);
    }

    /**
     * Acts only while the header row holds focus and the action is LEFT, FIRE or RIGHT. Every
     * other key goes to the container's handling.
     */
    public final boolean handleKey(int keyCode) {
        int action = toGameAction(keyCode);

        if ((action == Canvas.LEFT
            || action == Canvas.FIRE
            || action == Canvas.RIGHT
            )
            && getFocusedChild() == this.view) {
            // LEFT collapses an expanded item. Otherwise it collapses the enclosing item and
            // focuses it, or, at the top level, invokes the root's listener with 2.
            if (action == Canvas.LEFT) {
                if(!leaf) {
                    if(expanded) {
                        collapse();
                    } else {
                        if (parent instanceof FocusArea) {
                            ((FocusArea)parent).collapse();
                            parent.requestFocus();
                        } else {
                            ScreenCanvas display = this.getRoot();
                            if(display != null && display.listener != null) {
                                display.listener.invoke(display, 2);
                            }
                        }                        
                    }
                } else if(leaf) {
                    if (parent instanceof FocusArea) {
                        ((FocusArea)parent).collapse();
                        parent.requestFocus();
                    } else {
                        ScreenCanvas display = this.getRoot();
                        if(display != null && display.listener != null) {
                            display.listener.invoke(display, 2);
                        }
                    }
                }

            } else if(action == Canvas.RIGHT && !leaf) {
                // RIGHT only expands. On a leaf it falls through to the selection branch below.
                if(!leaf) {
                    if(!expanded) {
                        expand();
                    }
                }

            } else {
                // FIRE on a leaf selects it, as a second press does. FIRE on a non-leaf toggles
                // it.
                if(leaf) {
                    ScrollContainer container = findContainer();
                    String label = "";

                    if(container != null) {
                        Widget parentMenu = parent.getChild(0);

                        if(parentMenu instanceof TreeRow) {
                            label = ((TreeRow)parentMenu).label + ">";
                        }

                        container.setTarget(routeIndex, label + this.label);
                    }
                } else {
                    if(expanded) {
                        collapse();

                    } else {
                        expand();
                    }
                }
            }

            return true;

        }

        return super.handleKey(keyCode);
    }

    /**
     * Forwards a request to bring a span into view to the parent, with this item's x position
     * added to the offset.
     *
     * @param offset top of the span in pixels.
     * @param amount height of the span in pixels.
     *
     * @return the parent's result, or false without a suitable parent.
     */
    public final boolean scrollIntoView(int offset, int amount) {
        if(parent instanceof FocusArea) {
            // Each level adds its own x, so two nested items at x 9 give the container offset + 18.
            return ((FocusArea)parent).scrollIntoView(x + offset, amount);
        }

        if(parent instanceof ScrollContainer) {
        	return ((ScrollContainer)parent).scrollIntoView(x + offset, amount);
        }

        return false;
    }
}
