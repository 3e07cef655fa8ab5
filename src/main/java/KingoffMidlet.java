/*
 * Entry point of the MIDlet. Its constructor publishes itself and its Display in static fields,
 * then shows the splash screen. The canvases use these fields to switch screens, and the menu uses
 * them to end the program. The lifecycle methods do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * <p><b>Title:</b> KingoffMidlet.java</p>
 */
public class KingoffMidlet extends MIDlet {

    // ===========================================================
    // Fields
    // ===========================================================

    public static MIDlet midlet;
    public static Display display;

    // ===========================================================
    // Constructors
    //构造函数
    // ===========================================================

    public KingoffMidlet() 
    {
        // Must be set before any canvas runs, because MenuCanvas calls notifyDestroyed through it
        // when exiting.
        midlet = this;
        display = Display.getDisplay(this);
        //获取显示对象
        display.setCurrent(SplashCanvas.getInstance());
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    protected void startApp() throws MIDletStateChangeException 
    {
    }

    protected void pauseApp() 
    {

    }

    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException 
    {
    }

}
