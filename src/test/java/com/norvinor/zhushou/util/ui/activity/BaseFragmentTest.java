/*
 * Robolectric tests of BaseLazyFragment behaviour, run through SamplePage hosted in
 * ContainerEmptyActivity. One test opens a page from a named class and bundle and checks that back
 * presses go to the page first. Another checks that view setup and the lazy load happen once, and
 * that an app broadcast reaches the page as a Message. The last shows the error view and clicks
 * its retry button.
 */
package com.norvinor.zhushou.util.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.ui.activity.ContainerEmptyActivity;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * The container reads the "fragment_name" and "fragment_bundle" extras. setup() takes the
     * activity through create, start and resume, so the fragment is attached before this returns.
     */
    private static ContainerEmptyActivity openPage(Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerEmptyActivity.class)
                .putExtra("fragment_name", SamplePage.class.getName()).putExtra("fragment_bundle", args);
        return Robolectric.buildActivity(ContainerEmptyActivity.class, intent).setup().get();
    }

    private static SamplePage page(ContainerEmptyActivity activity) {
        // The cast fails if the container put some other fragment into fragment_container.
        return (SamplePage) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void containerOpensTheNamedFragmentWithItsBundleAndHandsItBackPresses() {
        Bundle args = new Bundle();
        args.putString("id", "7");
        ContainerEmptyActivity host = openPage(args);
        // Under Robolectric this only records the intent. The next lines take that intent and
        // build a second activity from it, so the bundle makes the full trip through
        // startContainerActivity.
        host.startContainerActivity(SamplePage.class, args);
        Intent next = shadowOf(host).getNextStartedActivity();
        ContainerEmptyActivity opened = Robolectric.buildActivity(ContainerEmptyActivity.class, next).setup().get();

        SamplePage page = page(opened);
        assertEquals("7", page.getArguments().getString("id"));
        // The page must have registered its host as its back-press listener.
        assertEquals(opened, page.backPressedListener);
        // While selecting is true the page claims the back press, so the activity stays open; once
        // it is false, the same press finishes the activity.
        page.selecting = true;
        opened.onBackPressed();
        assertFalse(opened.isFinishing());
        page.selecting = false;
        opened.onBackPressed();
        assertTrue(opened.isFinishing());
    }

    @Test
    public void pageGetsItsViewFirstShowLoadAndAppBroadcasts() {
        SamplePage page = page(openPage(null));
        assertEquals("[initView, lazyLoad]", page.events.toString());
        // Hiding and then showing the page again must not repeat the lazy load, so the list stays
        // at its two entries.
        page.setUserVisibleHint(false);
        page.setUserVisibleHint(true);
        assertEquals(2, page.events.size());

        page.getActivity().sendBroadcast(new Intent(BroadcastActions.getAction(page.getActivity(), 7))
                .putExtra("extra_object", "pack"));
        // The broadcast is only delivered when the main looper runs. Code 7 with the extra "pack"
        // should reach the page as a Message with what 7 and obj "pack".
        ShadowLooper.idleMainLooper();
        assertEquals("7:pack", page.events.get(2));
    }

    @Test
    public void errorViewShowsTheMessageAndRetries() {
        SamplePage page = page(openPage(null));
        List<View> clicks = new ArrayList<>();
        // The listener records each retry click, so one performClick below must give exactly one
        // entry.
        page.showErrorView("加载失败", true, clicks::add);
        View state = page.getView().findViewById(R.id.view_state);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals("加载失败", ((TextView) state.findViewById(R.id.state_message)).getText().toString());
        state.findViewById(R.id.state_retry).performClick();
        assertEquals(1, clicks.size());
    }
}
