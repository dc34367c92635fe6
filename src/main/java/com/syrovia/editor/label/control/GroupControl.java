/*
 * Holds an ordered list of child controls and passes many BaseControl operations on to them: XML
 * reading and writing, listener registration, content, flag and refresh queries, editability,
 * updates, property propagation, hit testing and drawing. A child gets its parent field set when
 * ChildList parses it or when addChild adds it. Nested GroupControls are walked recursively.
 * Queries such as hasContent and containsFlag combine the container's own answer with those of its
 * children. Drawing goes through the container first, then its non-floating children in list
 * order, then its own floating controls.
 */
package com.syrovia.editor.label.control;

import app.editor.ItemChangeListener;
import app.editor.ObservableList;
import app.editor.PropertyChangeListener;
import app.editor.PropertyInfo;
import app.editor.XmlStore;
import layout.BoundsInfo;
import refresh.RefreshManager;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.syrovia.data.DzTagObject;
import com.syrovia.editor.DzProvider;
import com.syrovia.editor.label.manager.LabelParam;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 控件容器，用于容纳一组控件
 */
public abstract class GroupControl extends BaseControl implements Iterable<Object> {

    /**
     * 此容器所拥有的子控件列表
     */
    protected final ChildList children;
    public class ChildList extends ObservableList {

        public ChildList(String tag, int flags) {
            super(tag, flags);
        }

        @Override
        public Object parseItem(DzTagObject it, XmlStore.XmlContext ctx) throws XmlPullParserException {
            // Parsing goes through the overridable createChild, so subclasses can build special
            // children while the parent link is still set here.
            Object item = createChild(it, ctx);
            if (item instanceof BaseControl) {
                ((BaseControl) item).parent = GroupControl.this;
            }
            return item;
        }

    }

    public GroupControl(LabelParam param, String tag) {
        this(param, tag, 2);
    }

    public GroupControl(LabelParam param, String tag, int childFlags) {
        super(param);
        children = new ChildList(tag, childFlags);
    }

    @Override
    public String toString() {
        return super.toString() + ", Children " + children.size();
    }

    public int getTypeId() {
        return 16;
    }

    public boolean acceptsChildren() {
        return true;
    }

    @Override
    public void addElement(PropertyChangeListener l) {
        super.addElement(l);
        // 条目监听器同时注册到子控件列表
        if (l instanceof ItemChangeListener) {
            children.addElement(l);
        }
    }

    @Override
    public void removeElement(PropertyChangeListener l) {
        // Removal runs in reverse order to addElement: first the child list, then the base
        // registration.
        if (l instanceof ItemChangeListener) {
            children.removeElement(l);
        }
        super.removeElement(l);
    }

    public boolean addChild(Object child) {
        // A null child is refused and false is returned. Any other object is appended, and only
        // BaseControl children get a parent link.
        if (child == null) {
            return false;
        }

        if (child instanceof BaseControl) {
            ((BaseControl) child).parent = this;
        }

        children.append(child);
        return true;
    }

    /**
     * 可由子类创建特殊的子控件。
     *
     * @param tagObject 用于创建子控件的标签对象。
     * @param ctx       解析的上下文参数。
     */
    protected Object createChild(DzTagObject tagObject, XmlStore.XmlContext ctx) throws XmlPullParserException {
        return XmlStore.readObject(tagObject, ctx);
    }

    @Override
    protected void writeXml(XmlSerializer serializer, String tag) throws IOException {
        // Children are written before the container's own XML.
        writeChildren(serializer, tag, children);
        super.writeXml(serializer, tag);
    }

    protected void writeChildren(XmlSerializer serializer, String tag, ChildList children) throws IOException {
        children.writeXml(serializer, tag);
    }

    @Override
    public void readXml(DzTagObject tagObject) throws XmlPullParserException {
        // The tag name is compared without case. A matching tag that readChildren declines falls
        // through to the base reader.
        if (tagObject.name.equalsIgnoreCase(children.getTag()) && readChildren(tagObject, children)) {
            return;
        }

        super.readXml(tagObject);
    }

    protected boolean readChildren(DzTagObject tagObject, ChildList children) throws XmlPullParserException {
        // Because an already filled list returns false, a second matching tag goes to
        // super.readXml instead of adding duplicate children.
        if (!children.isEmpty()) {
            // 已经解析过子控件列表，则不再重复解析
            return false;
        }

        children.parseChildren(tagObject, getContext());
        return true;
    }

    public boolean needsRefresh(boolean force) {
        for (Object c : children) {
            if (c instanceof GroupControl && ((GroupControl) c).needsRefresh(force)) {
                return true;
            }
            // A GroupControl child that is also Refreshable is checked both through its children
            // and through its own needsRefresh.
            if (c instanceof RefreshManager.Refreshable && ((RefreshManager.Refreshable) c).needsRefresh(force)) {
                return true;
            }
        }

        return false;
    }

    /**
     * force is passed on as refreshText's refreshParent and refresh as its save flag. The loop
     * does not stop at the first true, so every child is refreshed.
     */
    public boolean refreshTime(Date date, boolean force, boolean refresh) {
        boolean ret = false;
        if (this instanceof RefreshManager.Refreshable) {
            ret = ((RefreshManager.Refreshable) this).refreshText(date, force, refresh);
        }

        for (Object c : children) {
            // A group child goes through refreshTime, which refreshes the group itself when it is
            // Refreshable, so the else branch would not refresh it a second time.
            if (c instanceof GroupControl) {
                if (((GroupControl) c).refreshTime(date, force, refresh)) {
                    ret = true;
                }
            } else if (c instanceof RefreshManager.Refreshable) {
                if (((RefreshManager.Refreshable) c).refreshText(date, force, refresh)) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    @Override
    public boolean hasContent() {
        boolean ret = false;
        for (Object c : children) {
            if (c instanceof BaseControl) {
                if (((BaseControl) c).hasContent()) {
                    ret = true;
                }
            }
        }

        // The loop visits every child before combining the results, so the answer is true if the
        // container or any BaseControl child has content.
        return super.hasContent() ? true : ret;
    }

    @Override
    protected boolean hasVisibleContent() {
        if (super.hasVisibleContent()) {
            return true;
        }

        for (Object c : children) {
            if (c instanceof BaseControl) {
                // Hidden children do not count, even if they have content.
                if (((BaseControl) c).getVisibility() == BaseControl.Visibility.Visible && ((BaseControl) c).hasVisibleContent()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean containsFlag(int flag) {
        boolean ret = super.containsFlag(flag);
        for (Object c : children) {
            if (c instanceof BaseControl) {
                if (((BaseControl) c).containsFlag(flag)) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    @Override
    public BoundsInfo getBounds() {
        // Hidden children are left out of the reported bounds.
        return getChildBounds(true);
    }

    public BoundsInfo getChildBounds(boolean visibleOnly) {
        // Starts from the container's own bounds and keeps whichever candidate has the highest
        // level, and the earlier candidate wins a tie. For example, own level 1 and children at
        // levels 3 and 3 give the first level-3 child. Null own bounds give way to the first
        // non-null child bounds.
        BoundsInfo ret = super.getBounds();
        for (Object c : children) {
            if (c instanceof BaseControl) {
                BaseControl o = (BaseControl) c;
                if (visibleOnly && o.getVisibility() != BaseControl.Visibility.Visible) {
                    continue;
                }

                BoundsInfo r2 = o.getBounds();
                if (r2 != null && (ret == null || r2.level > ret.level)) {
                    ret = r2;
                }
            }
        }

        return ret;
    }

    public Object getChild(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * Items that are not BaseControl are skipped. Returns null when no child is a BaseControl.
     */
    public BaseControl getFirstChild() {
        for (Object it : children) {
            if (it instanceof BaseControl) {
                return (BaseControl) it;
            }
        }
        return null;
    }

    public ChildList getChildList() {
        return children;
    }

    public int countVisibleChildren(boolean deep) {
        int ret = 0;
        // An excluded container reports 0 for its whole subtree.
        if (isExcluded()) {
            // 被排除的控件不计数
            ret = 0;
        } else {
            for (Object c : children) {
                // A group child adds its own count and then itself if it is counted. For example,
                // a counted group with two counted children adds 3.
                if (c instanceof GroupControl) {
                    ret += ((GroupControl) c).countVisibleChildren(deep);
                }
                if (c instanceof BaseControl && ((BaseControl) c).isCounted(deep)) {
                    ret++;
                }
            }
        }

        return ret;
    }

    @Override
    public Iterator<Object> iterator() {
        return children.iterator();
    }

    @Override
    public void setEditable(boolean value) {
        // Children are switched before the container, while onUpdate below runs the container
        // first.
        for (Object c : children) {
            if (c instanceof BaseControl) {
                ((BaseControl) c).setEditable(value);
            }
        }
        super.setEditable(value);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        for (Object c : children) {
            if (c instanceof BaseControl) {
                ((BaseControl) c).onUpdate();
            }
        }
    }

    @Override
    public HitTestInfo hitTest(PointF pt) {
        // The layout is brought up to date before any child bounds are tested.
        updateLayout();

        int nLastChild = children.size() - 1;
        HitTestInfo ret = null;
        float fMinDist = Float.MAX_VALUE;
        // Walks from the last child down and keeps the hit whose control has the smallest area.
        // The strict comparison lets a later child win a tie. For example, areas 100 at index 2
        // and 40 at index 0 pick index 0. With no hit on any child, the container tests itself.
        for (int i = nLastChild; i >= 0; --i) {
            Object it = children.get(i);
            if (it instanceof BaseControl) {
                BaseControl c = (BaseControl) it;
                if (c.getVisibility() != BaseControl.Visibility.Visible) {
                    continue;
                }

                HitTestInfo info = hitTestControl(c, pt);
                if (info != null && info.position != BaseControl.HitTestPosition.Outside) {
                    float f = info.control.getArea();
                    if (fMinDist > f) {
                        fMinDist = f;
                        ret = info;
                    }
                }
            }
        }

        if (ret != null) {
            return ret;
        }

        return super.hitTest(pt);
    }

    protected HitTestInfo hitTestControl(BaseControl ctrl, PointF pt) {
        return ctrl.hitTest(pt);
    }

    /**
     * 子控件允许命中测试时，对此容器进行命中测试
     */
    protected BaseControl hitTestChild(BaseControl ctrl, HitTestPosition position, float left, float top, Map<BaseControl, Boolean> ignores) {
        // A child that cannot be hit-tested yields null. Otherwise the hit test goes to this
        // container's area with the child's position and offsets.
        if (!ctrl.canHitTest()) {
            return null;
        }

        return hitTestArea(position, left, top, ignores);
    }

    protected void drawChild(BaseControl ctrl, Canvas canvas, DrawResult result) {
        ctrl.drawOn(canvas, result);
    }

    protected void drawChildren(DrawContext objects) {
        for (Object it : children) {
            if (it instanceof BaseControl) {
                BaseControl o = (BaseControl) it;
                // Parent state and flags reach every child, even hidden ones, before the
                // visibility check.
                o.setParentState(objects.parentState);
                o.setParentFlags(objects.parentFlags);
                if (o.getVisibility() == BaseControl.Visibility.Visible) {
                    // When printing, children that are not printable are skipped.
                    if (objects.drawResult != DrawResult.Print || o.isPrintable()) {
                        drawChild(o, objects.canvas, objects.drawResult);
                    }
                }
            }
        }
    }

    protected void drawAllChildren(DrawContext objects) {
        // 首先更新布局
        updateLayout();
        // 然后绘制所有非浮动的子控件
        for (Object it : children) {
            if (it instanceof BaseControl) {
                BaseControl o = (BaseControl) it;
                if (o.getVisibility() == BaseControl.Visibility.Visible && !o.isFloating()) {
                    o.drawForegroundOn(objects.canvas, objects.drawResult);
                }
            }
        }

        // 最后绘制所有属于此容器的浮动控件
        ObservableList overs = getFloatingControls();
        // The floating list is drawn from its end to its start.
        for (int j = overs.size() - 1; j >= 0; --j) {
            Object it = overs.get(j);
            if (it instanceof BaseControl) {
                BaseControl o = (BaseControl) it;
                // The floating list can hold controls of other groups, so only this group's own
                // visible controls are drawn here.
                if (o.parent == this && o.getVisibility() == BaseControl.Visibility.Visible) {
                    o.drawForegroundOn(objects.canvas, objects.drawResult);
                }
            }
        }
    }

    @Override
    protected void propagateProperty(PropertyInfo propInfo) {
        // The container applies the property first, and then each child does. A group child passes
        // it on to its own children in turn.
        super.propagateProperty(propInfo);
        // 再应用至所有子控件
        for (Object it : children) {
            if (it instanceof BaseControl) {
                ((BaseControl) it).propagateProperty(propInfo);
            }
        }
    }

    @Override
    protected void onPropertyChanged(PropertyInfo propInfo, Object oldVal, Object newVal, DzProvider.ChangedType changedType) {
        // The layout property is recorded on the first change and then kept. Only an already
        // recorded value that differs from LAYOUT becomes LAYOUT_MIXED.
        if (propInfo == BaseControl.LAYOUT) {
            // 记录布局属性，与已记录的不一致时改为 LAYOUT_MIXED
            PropertyInfo current = this.layoutProperty;
            if (current == null) {
                this.layoutProperty = propInfo;
            } else if (current != propInfo) {
                this.layoutProperty = BaseControl.LAYOUT_MIXED;
            }
        } else if (propInfo.isMultiValue()) {
            // 多值属性，应用至所有子控件
            propagateProperty(propInfo);
        }

        // The base handling runs for every property after the container's own bookkeeping.
        super.onPropertyChanged(propInfo, oldVal, newVal, changedType);
    }

    @Override
    protected void drawControl(DrawContext objects) {
        super.drawControl(objects);

        drawChildren(objects);
    }

    @Override
    protected void drawForeground(DrawContext objects) {
        super.drawForeground(objects);

        drawAllChildren(objects);
    }
}
