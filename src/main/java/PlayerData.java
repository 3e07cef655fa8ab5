/**
 * <p><b>Title:</b> PlayerData.java</p>
 */
public class PlayerData 
{

    // ===========================================================
    // Fields
    // ===========================================================
    public String playerName;
    public int level;
    public int experience;
    public int gold;
    public int maxHealth;
    /**
     * Nothing here keeps health within maxHealth or mana within maxMana, so callers must do it.
     */
    public int health;
    public int maxMana;
    public int mana;
    public int attack;
    public int defense;
    public int speed;
    public int keyItems;
    public int count;
    public int damage;

}
