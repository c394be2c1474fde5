import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A level's map, read from its data file: the properties, the road (collisionMap, non-zero =
 * road) and the tiles a tower may be built on. Tiles are 30 pixels square; the map is larger
 * than the screen and is drawn at a camera offset.
 */
public final class TileMap {
	public static int mapColumns;
	public static int mapRows;
	public int tileWidth = 30;
	public int tileHeight = 30;
	public int mapPixelWidth;
	public int mapPixelHeight;
	public byte[][] collisionMap;
	public byte[][] buildMap;
	public Hashtable properties;

	public TileMap(String filename) {
		properties = TextLoader.parseProperties(TextLoader.loadText(filename, 8192, "property"));
		mapColumns = getInt("columns");
		mapRows = getInt("rows");
		collisionMap = TextLoader.parseByteGrid(TextLoader.loadText(filename, 8192, "road"), mapRows, mapColumns);
		buildMap = TextLoader.parseByteGrid(TextLoader.loadText(filename, 8192, "build"), mapRows, mapColumns);
		mapPixelWidth = mapColumns * tileWidth;
		mapPixelHeight = mapRows * tileHeight;
	}

	public final int getInt(String key) {
		return Integer.parseInt((String) properties.get(key));
	}

	/**
	 * Off the map nothing may be built.
	 */
	public final boolean canBuild(int column, int row) {
		return row >= 0 && row < mapRows && column >= 0 && column < mapColumns && buildMap[row][column] != 0;
	}

	/**
	 * Road, building ground and the rest each have a colour of their own.
	 */
	public final void paint(Graphics g, int cameraX, int cameraY) {
		g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
		for (int row = cameraY / tileHeight; row < mapRows && row * tileHeight < cameraY + GameCanvas.canvasHeight; row++) {
			for (int column = cameraX / tileWidth; column < mapColumns && column * tileWidth < cameraX + GameCanvas.canvasWidth; column++) {
				if (collisionMap[row][column] != 0) {
					g.setColor(150, 120, 80);
				} else if (buildMap[row][column] != 0) {
					g.setColor(60, 130, 60);
				} else {
					g.setColor(40, 90, 40);
				}
				g.fillRect(column * tileWidth - cameraX, row * tileHeight - cameraY, tileWidth, tileHeight);
			}
		}
	}
}
