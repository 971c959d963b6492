package brinerix.bax.utils.render;

/**
 * GL flush implementation — loaded ONLY when OpenGL backend is active.
 */
public class BaxGLFlusher implements Runnable {

    /**
     * Line geometry is drawn before text, so text renders on top.
     */
    @Override
    public void run() {
        BaxOpenGLRenderer.flush();
        BaxTextRendererGL.flush();
    }
}
