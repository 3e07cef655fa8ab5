/*
 * Plays a timed splash sequence of three centred images and then opens the menu. A thread advances
 * frame about every 50 ms and repaints. paint chooses what to show from frame alone, and once
 * frame reaches 91 it drops the images and switches the display to the MenuCanvas singleton.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p><b>Title:</b> SplashCanvas.java</p>
 * <p><b>Description:闪屏</b> </p>
 */
public class SplashCanvas 
extends FullCanvas  //用于绘制闪屏画面
implements Runnable  	//用于每隔一段时间重绘画面
{

    // ===========================================================
    // Fields
    // ===========================================================
	private int frame;

    private Image logoImage;
    private Image spImage;
    private Image cpImage;

    private Font font;

    private Thread thread;

    private static SplashCanvas instance;

    public static synchronized SplashCanvas getInstance(){
        if (instance == null)
            instance = new SplashCanvas();
        return instance;
    }

/**  构造赋值 */
    private SplashCanvas() 
    {
        font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD, Font.SIZE_SMALL);
        //FACE_PROPORTIONAL 比例字体
        //SIZE_SMALL 小号字体
        //STYLE_BOLD 粗体
        thread = new Thread(this);
        thread.start();
        try 
        {
            logoImage = Image.createImage("/40logo.png");
            cpImage = Image.createImage("/cp.png");
            spImage = Image.createImage("/sp.png");
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }

    /**绘制闪屏画面*/
    public void paint(Graphics g)
    {
        g.setFont(font);
        drawBackground(g);
        // Each phase lasts 30 frames, about 1.5 seconds. The logo shows below 30, the second image
        // below 60, and the third image with a progress bar below 91.
        if (this.frame < 30)
        {
            g.drawImage(logoImage, (this.getWidth() - logoImage.getWidth()) / 2,
                    (this.getHeight() - logoImage.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
        }
        else if (this.frame < 60)
        {
            g.drawImage(spImage, (this.getWidth() - spImage.getWidth()) / 2,
                    (this.getHeight() - spImage.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
            g.setColor(0, 255, 0);
        }
        else if (this.frame < 91)
        {
            g.drawImage(cpImage, (this.getWidth() - cpImage.getWidth()) / 2,
                    (this.getHeight() - cpImage.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
            g.setColor(0, 255, 0);
            // The bar outline is as wide as the image, 8 pixels high and 10 pixels below it.
            g.drawRect((this.getWidth() - cpImage.getWidth()) / 2,
                    (this.getHeight() - cpImage.getHeight()) / 2
                            + cpImage.getHeight() + 10, cpImage.getWidth(), 8);
            g.setColor(255, 0, 0);
            // The fill width grows from frame 60. For a 100-pixel image at frame 75 it is 98 * 15
            // / 30 = 49, and at frame 90 it reaches 98.
            g
                    .fillRect((this.getWidth() - cpImage.getWidth()) / 2 + 1,
                            (this.getHeight() - cpImage.getHeight()) / 2
                                    + cpImage.getHeight() + 11,
                            (cpImage.getWidth() - 2) * (this.frame - 60) / 30,
                            6);
            g.setColor(255, 0, 0);
        }
        else
        {
            // This branch reads no image field, so any paint after the images are cleared lands
            // here again without touching them.
            logoImage = null;
            spImage = null;
            cpImage = null;
            System.gc();
            KingoffMidlet.display.setCurrent(MenuCanvas.getInstance());
        }
    }

    private void drawBackground(Graphics g) 
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
    }

    public void run()
    {
        // frame is incremented before each repaint, so the last pass paints with frame 91 and
        // takes the switch-to-menu branch. The thread then ends, about 4.5 seconds after it
        // started.
        while (this.frame < 91)
        {
            long start = System.currentTimeMillis();

            this.frame++;

            if (System.currentTimeMillis() - start < 50)
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            this.repaint();
            this.serviceRepaints();
        }
    }

}
