package app.dispatch;

import android.os.Handler;

/**
 * A factory for {@link s1_2 Renderers}.
 */
public interface RendererFactory {

  /**
   * Creates the {@link s1_2 Renderers} for a new renderer instance.
   *
   * @param eventHandler A handler for events.
   * @param videoRendererEventListener An event listener for video renderers.
   * @param audioRendererEventListener An event listener for audio renderers.
   * @param textRendererOutput An output for text renderers.
   * @param metadataRendererOutput An output for metadata renderers.
   * @return The {@link s1_2 Renderers}.
   */
  s1_2[] createRenderers(
      Handler eventHandler,
      p0_2.b_2 videoRendererEventListener,
      p0_2.b_2 audioRendererEventListener,
      p0_2.b_2 textRendererOutput,
      p0_2.b_2 metadataRendererOutput);
}
