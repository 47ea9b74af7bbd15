/*
 * Robolectric tests for three custom views. The two auto-fit grids get a columnWidth attribute and
 * are measured at fixed widths, and each test then checks its layout manager's span count against
 * the width divided by the column width. The expandable text view is built with maxLines 2 and run
 * through expand and collapse, with the main looper idled after each step so that any delayed work
 * finishes before its flags are read.
 */
package com.normebex.app.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Runs only the measure pass, with both dimensions EXACTLY, so the view gets exactly the given
   * width; the height is always 800.
   */
  private static void layout(View view, int width) {
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
  }

  @Test
  public void gridFitsItsSpanCountToTheWidth() {
    AutoFitGridRecyclerView grid = new AutoFitGridRecyclerView(context,
        Robolectric.buildAttributeSet().addAttribute(android.R.attr.columnWidth, "300px").build());
    // 1080 / 300 gives 3.6 columns and the expected span count is 3, so the count is rounded down.
    layout(grid, 1080);
    assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    // 200 is narrower than one 300px column, yet the test expects 1 and not 0: the grid keeps at
    // least one span.
    layout(grid, 200);
    assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
  }

  @Test
  public void staggeredGridFitsItsSpanCountToTheWidth() {
    AutoFitStagGridRecyclerView grid = new AutoFitStagGridRecyclerView(context,
        Robolectric.buildAttributeSet().addAttribute(android.R.attr.columnWidth, "250px").build());
    // 1000 / 250 gives exactly 4 spans.
    layout(grid, 1000);
    assertEquals(4, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
  }

  @Test
  public void expandableTextViewExpandsAndCollapses() {
    ExpandableTextView text = new ExpandableTextView(context,
        Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxLines, "2").build());
    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the text.
    text.setLayoutParams(new android.view.ViewGroup.LayoutParams(400, -2));
    // Six lines against a maxLines of 2 leave text for the view to expand into.
    text.setText("line\nline\nline\nline\nline\nline");
    layout(text, 400);
    text.expand();
    // Moves the main looper's clock on by one second, so that queued and delayed work, such as an
    // expand animation, runs before the flags are checked.
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    assertTrue(text.expanded);
    assertFalse(text.animating);
    text.collapse();
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    assertFalse(text.expanded);
    // Collapsing must bring back the maxLines value from the attribute set.
    assertEquals(2, text.getMaxLines());
  }
}
