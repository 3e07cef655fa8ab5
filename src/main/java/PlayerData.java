/**
 * <p><b>Title:</b> PlayerData.java</p>
 */
public class PlayerData 
{

    // ===========================================================
    // Fields
    // ===========================================================
    public String playerName;
    /**
     * Plain data holder with public fields and no methods or checks. Callers read and write the
     * fields directly, and every numeric field starts at zero.
     */
    public int x;
    public int facing;
    public int gold;
    public int height;
    public int y;
    public int actionTimer;
    public int width;
    public int action;
    public int type;
    public int health;
    public int knockbackSpeed;
    public int maxHealth;
    public int damage;

}
