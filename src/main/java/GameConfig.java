/**
 * <p><b>Title:</b> GameConfig.java</p>
 */
public class GameConfig 
{

    // ===========================================================
    // Fields
    // ===========================================================
    /** 当前场景 */
    public static int x; //当前游戏关卡数
    /** 初始生命数 */
    public static int facing; 
    /** 当前得分 */
    public static int combo;
    /** 计时器 */
    public static int comboTimer;

    /** 当前场景滚动程度 */
    public static int y;
    /** 移动幅度 */
    public static int damage;
    /** 地面 */
    public static int health;
    /** 游戏暂停 */
    public static boolean hitLanded;
    public static int jumpSpeed;
    public static int lives;
    public static int actionTimer;
    public static int invincibleTimer;
    
    public static int form;
    
    public static int height;

    public static int action;
    
    public static int width;
    
    // ===========================================================
    // Constructors
    // ===========================================================

    // 创建实例时设置初始值
    public GameConfig()
    {
        // All fields are static, so creating any GameConfig resets position, size, health, damage
        // and combo for every user of this class. Fields not set here, such as lives, facing,
        // comboTimer and hitLanded, keep their earlier values.
        x = 1;
        combo = 0;
        y = 88;
        health = 100;
        damage = 4;
        width = 44;
        height = 35;
        action = 0;
        invincibleTimer = 40;
    }

}
