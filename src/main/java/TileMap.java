/*
 * Loads a tile map from a resource into a grid of tile numbers. readMap parses the stream into a
 * byte array holding the size and the tiles, plus a separate attribute array. The constructor then
 * rebuilds width and height and copies the tiles into grid[x][y].
 */
import java.io.IOException;
import java.io.InputStream;

 public class TileMap
{
    //地图块类定义
    public int[][] grid;
    public int width;
    public int height;
    public int scrollX;
    private byte[] mapData;
    private byte[] attributes;

    public String name;

    private TileMap(){}

    public TileMap(String map)
    {
        try
        {
            InputStream is = getClass().getResourceAsStream(map);
            if (is != null)
            {
                //入读地图
                readMap(is);
                is.close();
            }
            else
            {
                System.out.println("Could not find map ");
            }
        } catch (IOException e)
        {
        }
        // The sizes were stored as signed bytes, so values over 127 are restored here. For
        // example, byte -56 gives 128 + 72 = 200.
        if (mapData[0] < 0)
            width = (128 + (mapData[0] & 127));
        else
            width = mapData[0];
        if (mapData[1] < 0)
            height = (128 + (mapData[1] & 127));
        else
            height = mapData[1];
        this.grid = new int[width][height];
        // Drops the last four characters of the path, so "/level1.map" becomes "/level1".
        this.name = map.substring(0,map.length()-4);
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int mapIndx = y*width+x;
                // Tiles are stored row by row after the two size bytes. Each byte is
                // sign-extended, so tile values above 127 become negative.
                grid[x][y] = mapData[mapIndx + 2];
            }
        }
    }

    private void readMap(InputStream is)
    {
        // 文件格式：宽、高、两个保留字节，之后每格依次为图块字节和属性字节
        int bytesRead = 0;
        int mapWidth = 0;
        int mapHeight = 0;
        mapData = null;
        int temp;
        try
        {
            while ((temp = is.read()) != -1)
            {
                bytesRead++;
                if (bytesRead == 1)
                {
                    mapWidth = temp;
                }
                else if (bytesRead == 2)
                {
                    mapHeight = temp;
                    // is.read returns 0 to 255, so each side can be up to 255. The casts below
                    // store sizes over 127 as negative bytes.
                    mapData = new byte[(mapWidth * mapHeight) + 2];
                    attributes = new byte[(mapWidth * mapHeight)];
                    mapData[0] = (byte) mapWidth;
                    mapData[1] = (byte) mapHeight;
                }
                else if ((bytesRead > 4) && (bytesRead < (5 + (((mapWidth * mapHeight) * 2)))))
                {
                    // From byte 5 on, bytes alternate between tile and attribute: byte 5 goes to
                    // mapData[2], byte 6 to attributes[0], byte 7 to mapData[3]. Bytes after 4 + 2
                    // * width * height are ignored.
                    if (bytesRead % 2 == 1)
                    {
                        mapData[2 + ((bytesRead - 5) / 2)] = (byte) temp;
                    }
                    else
                    {
                        attributes[(bytesRead-6) / 2] = (byte)temp;
                    }
                }
            }
        }
        catch (IOException e)
        {
            System.out.println("ft");
        }
        return;
    }
}
