/*
 * Shows a scrollable about screen and hands control back to the menu. Its own thread repaints it
 * without end, while key presses either change scrollY, which offsets every text line, or switch
 * the display back to the menu singleton. Callers normally reach the single instance through
 * getInstance.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 关于游戏类
 */
public class AboutCanvas   // 实现关于画面逻辑，绘制关于画面，平时是隐藏的
extends FullCanvas
implements Runnable //用于每隔一段时间重绘画面
{

    private Font font;
    private Thread thread;

    private int width;
    private int height;
    
    /**
     * Vertical offset added to every text line. Key handling keeps it between -35 and 0 in steps
     * of 5, and it goes back to 0 when the screen is left.
     */
    private int scrollY;

    private static AboutCanvas instance;

    public static synchronized AboutCanvas getInstance()
    {
        if (instance == null)
            instance = new AboutCanvas();
        return instance;
    }

    public AboutCanvas()
    {
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        // The repaint thread starts last, after size and font are set.
        this.thread = new Thread(this);
        this.thread.start();
    }

    public void paint(Graphics g)
    {
        // Eight lines are drawn 16 pixels apart from scrollY + 4. Scrolling to -35 lifts the last
        // line from y 116 to 81.
        g.setFont(this.font);
        g.setColor(0, 0, 0); 
        //设置颜色为黑色
        g.fillRect(0, 0, this.width, this.height);
        //填充背景
        g.setColor(255, 255, 255); 
        //设置颜色为白色
        g.drawString("关于", this.width / 2, this.scrollY + 4,
                Graphics.TOP | Graphics.HCENTER);
        g.drawString("示例软件", this.width / 2, this.scrollY + 20,
                Graphics.TOP | Graphics.HCENTER);
        g.drawString("工作室", this.width / 2, this.scrollY + 36,
                Graphics.TOP | Graphics.HCENTER);
        g.drawString("电话", this.width / 2, this.scrollY + 52,
                Graphics.TOP | Graphics.HCENTER);
        g.drawString("13800000000", this.width / 2, this.scrollY + 68,
                Graphics.TOP | Graphics.HCENTER);
        g.drawString("010-00000000", this.width / 2, this.scrollY + 84,
                Graphics.TOP | Graphics.HCENTER);
        g.drawString("客服邮箱：", this.width / 2, this.scrollY + 100,
                Graphics.TOP | Graphics.HCENTER);
        g.drawString("support@studio.example", this.width / 2, this.scrollY + 116,
                Graphics.TOP | Graphics.HCENTER);
    }

    public void keyPressed(int keyCode)
    {
        if (keyCode == -7)
        {
            // Marks the about entry, index 2, as selected before the menu is shown again. scrollY
            // is reset so the next visit starts at the top.
            MenuCanvas.selectedIndex = 2;
            KingoffMidlet.display.setCurrent(MenuCanvas.getInstance());
            this.scrollY = 0;
        }
        if (keyCode == -1 && this.scrollY != 0)
        {
            this.scrollY += 5;
        }
        if (keyCode == -2 && this.scrollY != -35)
        {
            this.scrollY -= 5;
        }
    }

    public void run()
    {
        // Each pass repaints and sleeps 25 ms when that repaint took under 25 ms, then repaints
        // again. The loop has no exit, so the thread never ends.
        while (true)
        {
            long start = System.currentTimeMillis();
            this.repaint();
            this.serviceRepaints();
            if (System.currentTimeMillis() - start < 25)
                try
                {
                    Thread.sleep(25);
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
            this.repaint();
            this.serviceRepaints();
        }
    }
}
