package com.zalralor.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host only: on a device the tab screens run the framework's own TabActivity, TabHost and
 * TabSpec. Robolectric's shadows of these hand out a detached TabHost and fake its tabs, so these
 * shadows, empty, put the framework's code back. The one thing the host can't do is the
 * LocalActivityManager's start of a tab's activity (ActivityThread.startActivityNow): that is
 * done here with Robolectric's activity controller, the tab screen set as the activity's parent,
 * and the tab screen's lifecycle handed on to it as the framework does.
 */
public final class ShadowTabs {

	private ShadowTabs() {}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {}

	@Implements(LocalActivityManager.class)
	public static class Activities {
		private static final int CREATED = 1, STARTED = 2, RESUMED = 3;

		@RealObject
		private LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		private final Map<ActivityController<?>, Integer> states = new HashMap<>();
		private ActivityController<? extends Activity> current;
		private String currentId;
		private int parentState = CREATED;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> c = started.get(id);
			if (current != null && current != c)
				move(current, Math.min(parentState, STARTED));
			if (c != null && (!c.getIntent().filterEquals(intent) || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
				c.pause().stop().destroy();
				states.remove(c);
				c = null;
			}
			if (c == null) {
				c = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent);
				Shadows.shadowOf(c.get()).setParent(parent);
				ReflectionHelpers.setField(Activity.class, c.get(), "mEmbeddedID", id);
				c.create().start().postCreate(null);
				states.put(c, STARTED);
				started.put(id, c);
			}
			current = c;
			currentId = id;
			move(c, parentState);
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = started.get(id);
			return c == null ? null : c.get();
		}

		@Implementation
		protected void dispatchResume() {
			parentState = RESUMED;
			if (current != null)
				move(current, RESUMED);
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			parentState = STARTED;
			if (current != null)
				move(current, STARTED);
		}

		@Implementation
		protected void dispatchStop() {
			parentState = CREATED;
			for (ActivityController<?> c : started.values())
				move(c, CREATED);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<?> c : started.values()) {
				move(c, CREATED);
				c.destroy();
			}
			started.clear();
			states.clear();
			current = null;
		}

		/** Takes a tab's activity up or down to state, through the steps the framework takes. */
		private void move(ActivityController<?> c, int state) {
			int now = states.get(c);
			if (now == CREATED && state > CREATED)
				c.restart();
			if (now < RESUMED && state == RESUMED)
				c.resume();
			if (now == RESUMED && state < RESUMED)
				c.pause();
			if (now > CREATED && state == CREATED)
				c.stop();
			states.put(c, state);
		}
	}
}
