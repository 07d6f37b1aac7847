/*
 * Checks ViewInjector on a Robolectric layout holding TextViews with ids 1 and 2. injectViews
 * should fill a @BindView field with the view of its id, and leave the field null when no id is
 * given or no view matches. injectClicks should register the target itself as the listener for
 * each listed id, and throw a NullPointerException at the first id the layout lacks.
 */
package cn.evnonex.keyu.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evnonex.keyu.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ViewInjectorTest extends AppTest {
    static class Target implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Records each callback in the order it fires, so one string compare checks both the ids
         * and their order.
         */
        final List<String> events = new ArrayList<>();
        @BindView(id = 1)
        TextView first;
        @BindView
        TextView unset;
        @BindView(id = 3)
        View missing;

        @OnClick(ids = {1, 2})
        @Override
        public void onClick(View v) {
            events.add("click " + v.getId());
        }

        @OnLongClick(ids = {2})
        @Override
        public boolean onLongClick(View v) {
            events.add("long " + v.getId());
            return true;
        }
    }

    static class MissingClick implements View.OnClickListener {
        @OnClick(ids = {1, 9})
        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Only ids 1 and 2 exist, so ids 3 and 9 used by the targets find no view.
     */
    private LinearLayout tree() {
        LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
        for (int id = 1; id <= 2; id++) {
            TextView child = new TextView(root.getContext());
            child.setId(id);
            root.addView(child);
        }
        return root;
    }

    @Test
    public void bindsViewsAndWiresTheTargetAsListener() {
        LinearLayout root = tree();
        Target target = new Target();
        ViewInjector.injectViews(target, root);
        ViewInjector.injectClicks(target, root);

        assertSame(root.findViewById(1), target.first);
        assertNull(target.unset);
        assertNull(target.missing);
        root.findViewById(1).performClick();
        root.findViewById(2).performClick();
        // Id 2 is the only id bound for long clicks, so this adds the single "long 2" entry.
        root.findViewById(2).performLongClick();
        assertEquals("[click 1, click 2, long 2]", target.events.toString());
    }

    @Test
    public void aMissingClickIdStopsWithNullPointerAfterBindingTheOnesBefore() {
        LinearLayout root = tree();
        try {
            ViewInjector.injectClicks(new MissingClick(), root);
            fail();
        } catch (NullPointerException expected) {
            // View 1 already has its listener, which shows ids are bound in order until the
            // missing id 9 throws.
            assertTrue(root.findViewById(1).hasOnClickListeners());
        }
    }
}
