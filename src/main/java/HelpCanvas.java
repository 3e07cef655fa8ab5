/*
 * Shows the help text on a black screen and lets the player scroll it. A background thread
 * repaints without end. Key presses either move textY, which places the title and every help line,
 * or return the display to the menu. The constructor is private, so the single instance is created
 * lazily by getInstance.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 帮助画面类
 */
public class HelpCanvas   //实现帮助画面逻辑，绘制帮助画面，平时是隐藏的
extends FullCanvas
implements Runnable  //用于每隔一段时间重绘画面
{

    private Font font;
    private int width;
    private int height; 
    private Thread thread;//线程

    private static HelpCanvas instance; //构造当前的类

    public static synchronized HelpCanvas getInstance()
    {
        if (instance == null)
        {
            instance = new HelpCanvas();
        }
        return instance;
    }

    private HelpCanvas()
    {
        this.width = this.getWidth();
        this.height = this.getHeight();
        // The initialisers for margin and textY run before this body even though they are declared
        // below it, so the repaint thread starts with textY at 20 and margin at 4.
        this.thread = new Thread(this);
        this.thread.start();  // 启动线程
        
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
    }
    
    private int margin = 4;
    /**
     * Top of the first help line. The title sits 16 pixels above it, so both scroll together.
     */
    private int textY = 20;

    // 绘制帮助画面
    public void paint(Graphics g)
    {
        g.setFont(this.font); 
        //设置字体
        g.setColor(0, 0, 0);
        //设置颜色为黑色
        g.fillRect(0, 0, this.width, this.height);
        //填充背景
        g.setColor(255, 255, 255); 
        //设置颜色为白色  
        g.drawString("火影忍之魂游戏帮助", this.width / 2, this.textY - 16,
                Graphics.TOP | Graphics.HCENTER);
        // Help lines drawn after this are clipped to a fixed 176 by 220 area from the top-left
        // corner, whatever the screen size. The title is drawn before the clip is set.
        g.setClip(0, 0, 176, 220);
        // Nine lines follow at textY + 16 * k for k from 0 to 8. At textY 20 the last one starts
        // at 148, and at the lowest value, -92, it starts at 36.
        int lineHeight=16;
        //显示帮助文本
        g.drawString("本游戏是一款动作游戏", margin, this.textY,
                Graphics.TOP | Graphics.LEFT);
        g.drawString("，身为忍者的你击倒阻", margin, this.textY + lineHeight,
        Graphics.TOP | Graphics.LEFT);
        g.drawString("挡你前进的敌人", margin, this.textY + lineHeight*2,
        Graphics.TOP | Graphics.LEFT);
        g.drawString("上键或数字2向上移动", margin, this.textY + lineHeight*3,
        Graphics.TOP | Graphics.LEFT);
        g.drawString("左键或数字4向左移动", margin, this.textY + lineHeight*4,
        Graphics.TOP | Graphics.LEFT);
        g.drawString("右键或数字6向右移动", margin, this.textY + lineHeight*5,
        Graphics.TOP | Graphics.LEFT);
        g.drawString("下键或数字8向下移动", margin, this.textY + lineHeight*6,
        Graphics.TOP | Graphics.LEFT);
        g.drawString("数字5：攻击", margin, this.textY + lineHeight*7,
        Graphics.TOP | Graphics.LEFT);
        g.drawString("数字9键:变身(血减5)", margin, this.textY + lineHeight*8,
        Graphics.TOP | Graphics.LEFT);
       
      
    }

    //响应按键
    public void keyPressed(int keyCode)
    {
        if (keyCode == -7)
        {
            // Selects the help entry, index 1, before the menu is shown again. textY is reset so
            // the next visit starts at the top.
            MenuCanvas.selectedIndex = 1;
            KingoffMidlet.display.setCurrent(MenuCanvas.getInstance());
            this.textY = 20;
        }
        else if (this.getGameAction(keyCode) == DOWN) 
            //方向键下
        {
            // textY moves in steps of 4 from 20. The check allows one step past -88, so the range
            // is -92 to 20.
            if ( this.textY >= -88){
                this.textY -= 4;
            }
        } 
        else if (this.getGameAction(keyCode) == UP && this.textY < 20)//方向键上
         {
            // Scrolls back up in steps of 4 and stops once textY reaches 20.
            this.textY += 4;
        }
    }

    //实现每隔一段时间重绘画面
    public void run()
    {
        while (true)
        {
            long start = System.currentTimeMillis();
            this.repaint(); 
            this.serviceRepaints(); 
            //调用repaint()重绘画面 
            //调用serviceRepaints()可以使调用repaint()立即生效
            if (System.currentTimeMillis() - start < 25)
                try
                {
                    Thread.sleep(25); //当前正在执行的线程暂停25毫秒，相当于
                }                     //每25毫秒重绘一次画面，即每秒绘制40帧
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            this.repaint(); // 调用repaint()重绘画面 
            this.serviceRepaints();//调用repaint()立即生效
        }
    }
}
