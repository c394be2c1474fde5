import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends AnimatedSprite {

    private TileMap tileMap;    // referência ao mapa de tiles através do qual o inimigo se move
    private int[][] animations; // referência às seqüências de frames da animação
    public TileMap boundsMap;    // mapa usado para verificar os limites da área
    private byte[][] collisionMap;  // referência ao mapa de colisões
    public boolean ground;            // true on the ground, false flying
    public boolean dead = false;
    public boolean hasEntries = false;
    public int health;
    private int[] bodyFrames;

    // direções: 1 = cima, 2 = esquerda, 5 = direita, 6 = baixo
    public int direction = 6;       // direção do último movimento. inicia virado para baixo
    public int capacity;// deslocamento base por movimento
    private int remaining;  // deslocamento atual (base menos as reduções registradas)

    private AnimatedSprite body;
    private AnimatedSprite overlay;
    private int total = 0;
    private Hashtable entries;
    private ProgressBar healthBar;
    private int healthBarTimer = 0;

    /**
     * Constructor
     */
    public Enemy(Image img, int width, int height, int[][] animations) {
        super(img, width, height);   // invoca o construtor da classe mãe
        this.animations = animations;   // guarda as seqüência de frames

        entries = new Hashtable();
    }

    public final void setPosition(int x, int y) {
        super.setPosition(x, y);
    }

    /**
     * Must be called before reposition or move, which read collisionMap and the tile sizes.
     */
    public final void setTileMap(TileMap tileMap) {
        this.tileMap = tileMap;
        collisionMap = this.tileMap.collisionMap;
    }

    public final void setBody(AnimatedSprite body, int[] bodyFrames) {
        this.body = body;
        this.bodyFrames = bodyFrames;
        this.body.clearSequence();
    }

    public final void setOverlay(AnimatedSprite overlay, int[] overlayFrames) {
        this.overlay = overlay;
        this.overlay.setFrameSequence(overlayFrames, 1, 0);
    }

    public final void addEntry(int units, String entry) {
        // soma total de unidades e armazena as entradas
        total += units;
        entries.put(entry, String.valueOf(units));

        // decremento o valor total da capacidade
        remaining = capacity - total;
        hasEntries = true;
    }

    /**
     * An unknown entry resets total and remaining to the full capacity. Any removal clears
     * hasEntries, even if other entries remain.
     */
    public final void removeEntry(String entry) {
        String quantity = (String) entries.get(entry);
        if (quantity != null) {
            total -= Integer.parseInt(quantity);
            entries.remove(entry);
            remaining = capacity - total;
        } else {
            total = 0;
            remaining = capacity;
        }
        hasEntries = false;
    }

    public final void clearEntries() {
        entries.clear();
        total = 0;
        remaining = capacity - total;
        hasEntries = false;
    }

    public final void setCapacity(int capacity) {
        this.capacity = capacity;
        remaining = this.capacity;
    }

    public final void setHealth(int hp) {
        this.health = hp;
        // The bar's maximum is the starting health.
        healthBar = new ProgressBar(new int[]{255, 255, 255}, new int[]{0, 0, 0},
                new int[]{255, 0, 0}, frameWidth, 3, this.health);
        healthBar.setValue(this.health);
    }

    /**
     * setHealth and setBody must have been called first. Health of exactly 0 still counts as
     * alive, and only a value below 0 marks the enemy dead.
     */
    public final void takeDamage(int dmg) {
        if (!dead) {
            health -= dmg;
            healthBar.setValue(health);
            // The bar stays visible for 50 paint calls.
            healthBarTimer = 50;
            body.setFrameSequence(bodyFrames, 1, 1);
            if (health < 0) {
                dead = true;
            }
        }
    }

    /**
     * The index is the side of entry, using the direction codes. The enemy starts at the first
     * non-zero cell along that edge, pushed border pixels outside the map. If no such cell exists,
     * its position is unchanged but the direction is still set.
     */
    public final void reposition(int index, int border) {
        switch (index) {
            case 1:
                // entra pela borda superior e segue para baixo
                for (int x = 0; x < collisionMap[0].length; x++) {
                    if (collisionMap[0][x] != 0) {
                        setPosition(x * tileMap.tileWidth, -border);
                        break;
                    }
                }
                setDirection(6);
                break;
            case 5:
                // entra pela borda direita e segue para a esquerda
                for (int y = 0; y < collisionMap.length; y++) {
                    if (collisionMap[y][collisionMap[y].length - 1] != 0) {
                        setPosition((collisionMap[y].length - 1) * tileMap.tileWidth + border, y * tileMap.tileHeight);
                        break;
                    }
                }
                setDirection(2);
                break;
            case 2:
                // entra pela borda esquerda e segue para a direita
                for (int y = 0; y < collisionMap.length; y++) {
                    if (collisionMap[y][0] != 0) {
                        setPosition(-border, y * tileMap.tileHeight);
                        break;
                    }
                }
                setDirection(5);
                break;
            case 6:
                // entra pela borda inferior e segue para cima
                for (int x = 0; x < collisionMap[0].length; x++) {
                    if (collisionMap[collisionMap.length - 1][x] != 0) {
                        setPosition(x * tileMap.tileWidth, (collisionMap.length - 1) * tileMap.tileHeight + border);
                        break;
                    }
                }
                setDirection(1);
                break;
        }
    }

    /**
     * Maps 1, 6, 2, 5 to animations 0 to 3. Any other value keeps the current sequence.
     */
    private void setDirection(int dir) {
        this.direction = dir;
        switch (this.direction) {
            case 1:
                this.setFrameSequence(animations[0], 1, 0);
                break;
            case 6:
                this.setFrameSequence(animations[1], 1, 0);
                break;
            case 2:
                this.setFrameSequence(animations[2], 1, 0);
                break;
            case 5:
                this.setFrameSequence(animations[3], 1, 0);
                break;
        }
    }

    /**
     * Checks against boundsMap's size, not the map the enemy moves on.
     */
    public final boolean isInBounds() {
        return this.intersects(0, 0, boundsMap.mapPixelWidth, boundsMap.mapPixelHeight);
    }

    // fora do mapa ou sobre tile não nulo retorna true
    private boolean isBlocked(int x, int y) {
        int tileY = y / this.tileMap.tileHeight;
        int tileX = x / this.tileMap.tileWidth;
        if (tileY >= 0 && tileY < this.collisionMap.length &&
                tileX >= 0 && tileX < this.collisionMap[0].length &&
                this.collisionMap[tileY][tileX] == 0) {
            return false;
        }
        return true;
    }

    /**
     * Non-zero cells are the path: the enemy keeps going while the probe point is on a non-zero
     * tile or outside the map, and backs out and turns once it reaches a zero tile. With remaining
     * at 0 or below (entries at or over capacity), it doesn't move at all.
     */
    public final void move() {
        if (remaining <= 0) {
            return;
        }
        switch (this.direction) {
            case 1:
                this.translate(0, -remaining);
                if (!isBlocked(posX + frameWidth / 2, posY + frameHeight - 30 + (remaining / 2))) {
                    undoMove();
                    if (isBlocked(posX - (tileMap.tileWidth / 2), posY + frameHeight / 2)) {
                        setDirection(2);
                    } else {
                        setDirection(5);
                    }
                }
                break;
            case 2:
                this.translate(-remaining, 0);
                // The probe sits half a step inside the new leading edge. For example, with
                // remaining 8 it checks 4 pixels in from the edge that moved.
                if (!isBlocked(posX + (remaining / 2), posY + frameHeight / 2)) {
                    undoMove();
                    // The step is undone before the turn, so undoMove still uses the old
                    // direction. It turns up if the cell half a tile above is path or off the map,
                    // and down otherwise.
                    if (isBlocked(posX + frameWidth / 2, posY - (tileMap.tileHeight / 2))) {
                        setDirection(1);
                    } else {
                        setDirection(6);
                    }
                }
                break;
            case 6:
                this.translate(0, remaining);
                if (!isBlocked(posX + frameWidth / 2, posY + frameHeight - (remaining / 2))) {
                    undoMove();
                    if (isBlocked(posX - (tileMap.tileWidth / 2), posY + frameHeight / 2)) {
                        setDirection(2);
                    } else {
                        setDirection(5);
                    }
                }
                break;
            case 5:
                this.translate(remaining, 0);
                if (!isBlocked(posX + frameWidth - (remaining / 2), posY + frameHeight / 2)) {
                    undoMove();
                    if (isBlocked(posX + frameWidth / 2, posY - (tileMap.tileHeight / 2))) {
                        setDirection(1);
                    } else {
                        setDirection(6);
                    }
                }
                break;
        }
    }

    private void undoMove() {
        switch (this.direction) {
            case 1:
                this.translate(0, remaining);
                break;
            case 6:
                this.translate(0, -remaining);
                break;
            case 2:
                this.translate(remaining, 0);
                break;
            case 5:
                this.translate(-remaining, 0);
                break;
        }
    }

    /**
     * Método paint
     * Invocado quando do desenho de elementos na tela durante aplicação em execução.
     *
     * @param g Contexto gráfico utilizado para desenhar.
     */
    public final void paint(int offsetX, int offsetY, Graphics g) {
        // invoca o método paint da classe mãe que desenha o enemy
        super.paint(offsetX, offsetY, g);

        if (total > 0) {
            overlay.setPosition(posX, posY);
            overlay.paint(offsetX, offsetY, g);
        }

        if (body.isAnimating()) {
            body.setPosition(posX, posY);
            body.paint(offsetX, offsetY, g);
        }
        
        // The timer drops on every paint and keeps going below zero. The health bar gets screen
        // coordinates (offset already subtracted), unlike the sprites above.
        if(--healthBarTimer > 0 && healthBar != null) {
            healthBar.setPosition(posX - offsetX, posY - healthBar.height - offsetY);
            healthBar.paint(g);
        }
    }

    public final void drawMarker(int offsetX, int offsetY, Graphics g) {
        // desenha marcador do inimigo no minimapa
        if (isWithin(0, 0,
                TileMap.mapColumns * 30, TileMap.mapRows * 30,
                posX - offsetX, posY - offsetY)) {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(255, 0, 0);
            // The map-relative position is scaled down to the minimap. For example, 90 pixels at
            // scale 3 draws 30 pixels past the minimap origin.
            g.fillRect(((posX - offsetX) / GameCanvas.scale) + GameCanvas.offsetX, ((posY - offsetY) / GameCanvas.scale) + GameCanvas.offsetY, 3, 3);
        }
    }

    private static boolean isWithin(int x1, int y1, int x2, int y2, int px, int py) {
        return px >= x1 && px <= x2 &&
                py >= y1 && py <= y2;
    }
}
