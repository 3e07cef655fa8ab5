/**
 * <p><b>Title:</b> Box.java</p>
 * <p><b>Description:盒子</b> </p>
 */
public class Box 
{

    // ===========================================================
    // Fields
    // ===========================================================
    public int x;
    /**
     * Plain holder with public fields and no methods. Every field starts at zero until a caller
     * sets it.
     */
    public int y;
    public int type;
    public int facing;
    public int height;

}
