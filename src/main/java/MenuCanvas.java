/*
 * Draws the main menu and turns key presses into screen changes. A background thread repaints
 * about 20 times a second until the exit entry clears running, and then ends the MIDlet. The menu
 * is one tall image moved behind a fixed 13-pixel window, so selectedIndex and cursorY always
 * change together. The help and about screens set selectedIndex when they return here. The static
 * flags gameStarted and gameLost decide whether the fifth entry can be reached and which argument
 * GameCanvas.getInstance is given.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 菜单画面类
 */
public class MenuCanvas   // 实现菜单逻辑，绘制菜单画面
extends FullCanvas
implements Runnable // 用于每隔一段时间重绘画面
{

    private static MenuCanvas instance; // 构造当前的类

    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
            Font.SIZE_SMALL);

    public static Thread thread;

    private int width;
    private int height;
  
    private int backgroundColor;

    private int highlightColor;
    private Image titleImage;
    //菜单
    private int spacing;

    /**
     * Index into menuItems of the highlighted entry. It runs from 0 to 3 before a game has started
     * and from 0 to 4 after.
     */
    public static int selectedIndex;

    /**
     * Y of the menu image. The visible row is fixed at y 100, so in-menu navigation keeps cursorY
     * at 100 - 13 * selectedIndex, for example 74 for index 2.
     */
    public static int cursorY;
    //字符数组
    private String[] menuItems;

    /**
     * While false, navigation wraps over the first four entries only, and key code -7 does
     * nothing.
     */
    public static boolean gameStarted;

    public static boolean running;

   
    /**
     * When set, the return-to-game entry asks for GameCanvas.getInstance(false) instead of true.
     */
    public static boolean gameLost ;

    /**
     * Flipped on every paint, so the arrows show on alternate frames only.
     */
    private boolean blink; //控制箭头闪烁

    private Image arrowImage;

    private Image menuImage;

    public int cursorX;
    //单例模式，只加载一次
    public static synchronized MenuCanvas getInstance()
    {
        if (instance == null)
        {
            instance = new MenuCanvas();
        }
        return instance;
    }

    private MenuCanvas()
    {
        // running is set before the thread starts so that its loop does not exit at once.
        running = true;
        thread = new Thread(this);
        thread.start();
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.gameStarted = false;
        this.selectedIndex = 0;
        this.backgroundColor = 0x000000;
        this.highlightColor = 0xFFFFFF;
        this.spacing = 10;
        this.cursorY = 100;
        this.cursorX = 40;
        this.menuItems = new String[] { "开始游戏", "游戏帮助", "关于游戏", "退出游戏",
                "返回游戏" };
        try
        {
            this.titleImage = Image.createImage("/title.png");
            this.arrowImage = Image.createImage("/up.png");
            this.menuImage = Image.createImage("/menu.png");
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
    }

    protected void paint(Graphics g) {
        // The clip is first reset to the whole screen because drawArrows and drawMenu narrow it.
        // For the same reason, background and title are drawn before those two.
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.setFont(font);
        fillBackground(g);
        drawTitle(g);
        drawArrows(g);
        drawMenu(g);
    }
    //填充背景
    private void fillBackground(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
    }
    //绘制标题
    private void drawTitle(Graphics g) {
    // Reloads the title if selectMenuItem dropped it, then draws it in the same frame.
    if (titleImage == null) {
        try {
            titleImage = Image.createImage("/title.png");
            } catch (IOException e) {
            e.printStackTrace();
            }
            }
    if (titleImage != null) {
        g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawArrows(Graphics g) {
    blink = !blink;

    if (blink) {
        g.setClip(this.cursorX - 15, 100, 8, 13);
        g.drawImage(arrowImage, this.cursorX - 15, 100,
        Graphics.LEFT | Graphics.TOP);
        
        // The image sits at x 88 and the clip starts at 96, so only image columns 8 to 15 show
        // here. The left arrow shows columns 0 to 7.
        g.setClip(96, 100, 8, 13);
        g.drawImage(arrowImage, 88, 100, Graphics.LEFT | Graphics.TOP);
        }
    }
    private void drawMenu(Graphics g) {
        // Only a 13-pixel row at y 100 is visible, so the menu image row at offset 100 - cursorY
        // shows through.
        g.setClip(40, 100, width, 13);
        if (menuImage != null) {
        g.drawImage(menuImage, this.cursorX,
        cursorY, Graphics.LEFT | Graphics.TOP);
     	} else {
     		// A dropped menu image is reloaded here but not drawn until the next frame.
     		try {
                menuImage = Image.createImage("/menu.png");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }	
	}
    
    public void keyPressed(int keyCode)
    {
        // Key code -6 acts like the fire action. Key code -7 only goes back to a game that has
        // already started.
        if (keyCode == -6)
        {
            selectMenuItem();
        } 
        else if (keyCode == -7)
        {
            openGameIfStarted();
        } 
        else
        {
            switch (this.getGameAction(keyCode))
            {
                case UP:
                case LEFT: // 方向键上&&左
                    if (gameStarted)
                    {
                        // Moving up adds 13 to cursorY. From the first entry it wraps to 48, the
                        // row for index 4.
                        if (cursorY < 100)
                        {
                            cursorY += 13;
                        }
                        else
                            cursorY = 48;
                        selectedIndex--;
                        selectedIndex = (selectedIndex + menuItems.length)
                                % menuItems.length;
                    }
                    else
                    {
                        if (cursorY < 100)
                        {
                            cursorY += 13;
                        }
                        else
                            cursorY = 61;
                        selectedIndex--;
                        // Before a game starts, the index wraps modulo 4 so the fifth entry is
                        // skipped. From 0, (-1 + 4) % 4 gives 3, matching cursorY 61.
                        selectedIndex = (selectedIndex + menuItems.length - 1)
                                % (menuItems.length - 1);
                    }
                    break;
                case RIGHT:
                case DOWN: // 方向键右&&下
                    if (gameStarted)
                    {
                        if (cursorY > 48)
                        {
                            cursorY -= 13;
                        }
                        else
                            cursorY = 100;
                        selectedIndex++;
                        selectedIndex = (selectedIndex + menuItems.length)
                                % menuItems.length;
                    }
                    else
                    {
                        if (cursorY > 61)
                        {
                            cursorY -= 13;
                        }
                        else
                            cursorY = 100;
                        selectedIndex++;
                        // Going down from index 3 at cursorY 61 gives (4 + 4) % 4 = 0, with
                        // cursorY back at 100.
                        selectedIndex = (selectedIndex + menuItems.length - 1)
                                % (menuItems.length - 1);
                    }
                    break;
                case FIRE: // 确定键
                    selectMenuItem();
            }
        }
    }

    private void selectMenuItem()
    {
        switch (selectedIndex)
        {
            case 0: // 开始游戏
                gameLost = false;
                KingoffMidlet.display.setCurrent(GameCanvas.getInstance(false));
                // The images are set to null here. drawTitle and drawMenu load them again when the
                // menu is next painted.
                menuImage = null;
                titleImage = null; 
                break;
            case 1: // 游戏帮助
                KingoffMidlet.display.setCurrent(HelpCanvas.getInstance());
                //切换到帮助画面
                break;
            case 2:
                KingoffMidlet.display.setCurrent(AboutCanvas.getInstance());
                //切换到关于游戏画面
                break;
            case 3: //退出游戏
                // Ends the loop in run, which then calls notifyDestroyed.
                running = false;
                break;
            case 4: //返回游戏
                // After a loss, the game screen is requested with false, as for a new game, and
                // the flag is cleared. Otherwise it is requested with true.
                if (gameLost){
                    KingoffMidlet.display.setCurrent(GameCanvas.getInstance(false));//切换到战斗画面
                    menuImage = null;
                    titleImage = null; 
                    gameLost = false;
                }else{
                    KingoffMidlet.display.setCurrent(GameCanvas.getInstance(true));//切换到战斗画面
                    menuImage = null;
                    titleImage = null; 
                }
                
                break;
            default:
                break;
        }
    }

    private void openGameIfStarted()
    {
        if (gameStarted)
        {
            KingoffMidlet.display.setCurrent(GameCanvas.getInstance(true));
        }
    }

    public void run()
    {
        while (running)
        {
            long start = System.currentTimeMillis();

            // Nothing runs between taking start and this check, so every pass sleeps 50 ms and
            // calls System.gc. With one repaint per pass, that is about 20 frames per second.
            if (System.currentTimeMillis() - start < 50)
                try
                {
                    Thread.sleep(50);
                    System.gc();
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
            this.repaint();
            this.serviceRepaints();
        }
        // Reached only after running turns false. It uses the MIDlet stored by KingoffMidlet.
        KingoffMidlet.midlet.notifyDestroyed();
    }
}
