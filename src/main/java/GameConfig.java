/**
 * <p><b>Title:</b> GameConfig.java</p>
 */
public class GameConfig 
{

    // ===========================================================
    // Fields
    // ===========================================================
    /** 当前场景 */
    public static int currentStage; //当前游戏关卡数
    /** 初始生命数 */
    public static int initialLives; 
    /** 当前得分 */
    public static int score;
    /** 计时器 */
    public static int timer;

    /** 当前场景滚动程度 */
    public static int scrollLimit;
    /** 移动幅度 */
    public static int moveStep;
    /** 地面 */
    public static int groundY;
    /** 游戏暂停 */
    public static boolean paused;
    public static int menuX;
    public static int menuY;
    public static int maxScroll;
    public static int cursorX;
    
    public static int speed;
    
    public static int jumpHeight;

    public static int startX;
    
    public static int startY;
    
    // ===========================================================
    // Constructors
    // ===========================================================

    // 创建实例时设置初始值
    public GameConfig()
    {
        // All fields are static, so creating any GameConfig resets stage, score and positions for
        // every user of this class. Fields not set here, such as initialLives, timer and paused,
        // keep their earlier values.
        currentStage = 1;
        score = 0;
        scrollLimit = 88;
        groundY = 100;
        moveStep = 4;
        startY = 44;
        jumpHeight = 35;
        startX = 0;
        cursorX = 40;
    }

}
