/*
 * Drives DoWhenVisible with a LifecycleRegistry moved by hand to check when posted actions run.
 * Actions queue while the state is below RESUMED, run in order on reaching it, and run at once
 * while resumed. Actions still queued on destroy are discarded, and a second case checks that the
 * last-only flag keeps just the latest queued action.
 */
package com.baijiayun.bjyutils.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoWhenVisibleTest {

    private final List<String> ran = new ArrayList<>();
    /**
     * An owner with a null lifecycle suffices, since the tests move the registry directly.
     */
    private final LifecycleOwner owner = () -> null;

    private LifecycleRegistry created() {
        LifecycleRegistry registry = new LifecycleRegistry(owner);
        // Moving to CREATED gives each test a starting state below RESUMED.
        registry.setCurrentState(Lifecycle.State.CREATED);
        return registry;
    }

    @Test
    public void runsPostedActionsWhenResumed() {
        LifecycleRegistry registry = created();
        DoWhenVisible visible = new DoWhenVisible(registry);
        visible.post(() -> ran.add("a"));
        visible.post(() -> ran.add("b"));
        assertEquals(List.of(), ran);
        registry.setCurrentState(Lifecycle.State.RESUMED);
        assertEquals(List.of("a", "b"), ran);
        visible.post(() -> ran.add("c"));
        assertEquals(List.of("a", "b", "c"), ran);

        // Dropping to STARTED makes posts queue again; destroying then empties the queue without
        // running it, which is why dropped never appears.
        registry.setCurrentState(Lifecycle.State.STARTED);
        visible.post(() -> ran.add("dropped"));
        registry.setCurrentState(Lifecycle.State.DESTROYED);
        assertTrue(ReflectionHelpers.<List<?>>getField(visible, "queue").isEmpty());
        assertEquals(List.of("a", "b", "c"), ran);

        ran.clear();
        LifecycleRegistry last = created();
        DoWhenVisible lastOnly = new DoWhenVisible(last, true);
        lastOnly.post(() -> ran.add("first"));
        lastOnly.post(() -> ran.add("last"));
        last.setCurrentState(Lifecycle.State.RESUMED);
        assertEquals(List.of("last"), ran);
    }
}
