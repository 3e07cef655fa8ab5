/*
 * Runs a side-scrolling fighting game on a Nokia full-screen canvas. A thread started in the
 * constructor loops forever: it calls update, waits, then repaints and blocks in serviceRepaints
 * until paint has finished. state picks the screen: 0 is the level title, 1 is play, 2 is the win
 * banner, 3 is the loss banner and 4 is the level-cleared banner. Key events only set flags, which
 * update and updatePlayer read and clear. updateEnemies spawns waves at each scroll stop, resolves
 * hits in both directions and turns dead enemies into corpses that the player can transform into.
 * getInstance keeps a single canvas, and resetGame restores the level-1 assets and fields for a
 * new game.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that its own thread drives the game loop. That thread starts before the
 * constructor loads any image, so the first frames run in state 0, whose paint and update need
 * only text and keys.
 */
public class GameCanvas extends FullCanvas implements Runnable {
   /**
    * Screen selector used by paint and update: 0 title, 1 play, 2 won, 3 lost, 4 level cleared. It
    * is public, so code outside this class can also set it.
    */
   public int state;
   /**
    * Input flags are written by keyPressed and keyReleased on the event thread and read on the
    * game thread. Soft keys are set only on press and cleared by update once acted on.
    * updatePlayer clears fire and keys 1, 3 and 9 when it starts an action from them, so one press
    * gives one action even while the key is held.
    */
   private boolean leftSoftKeyPressed;
   private boolean rightSoftKeyPressed;
   private boolean upPressed;
   private boolean downPressed;
   private boolean leftPressed;
   private boolean rightPressed;
   private boolean firePressed;
   private boolean jumpRequested;
   private boolean keyOneHeld;
   private Thread gameThread;
   private int screenWidth;
   private int screenHeight;
   /**
    * Current level map: scrollX is the horizontal offset, 0 or negative, and grid holds the tile
    * numbers drawn by drawTile.
    */
   private TileMap map;
   /**
    * Player position, action, timers, health and form. respawnPlayer replaces this object
    * outright, so no other code should keep a reference to an older one.
    */
   private GameConfig player;
   private Image[] tileImages;
   private Image[] playerSprites;
   private Image[] monsterImages;
   private Image[] hudImages;
   private Image blinkImage;
   private Image backgroundImage;
   private Image bloodImage;
   /**
    * Incremented once per update. frameCounter % 6 / 3 gives 0 for counts 0–2 and 1 for 3–5, which
    * paint uses for three-on, three-off blinking.
    */
   private int frameCounter;
   /**
    * True while walking right may scroll the map. It becomes false at each screen stop and true
    * again in updateEnemies once pendingSpawns is 0.
    */
   private boolean scrolling;
   /**
    * Level 1 to 3. It names the map file (level + ".map") and picks the spawn tables and the stage
    * images.
    */
   private int level;
   /**
    * Fixed pool of ten enemies that are reused. type 0 marks a free slot, which spawnEnemy fills
    * and paint and updateEnemies skip.
    */
   private PlayerData[] enemies;
   private Random random;
   /**
    * Slot of the enemy last hit by the player. drawHud shows its portrait and health bar.
    */
   private int hitIndex;
   private Font font;
   /**
    * Wave tables are indexed by screens scrolled, -map.scrollX / screenWidth. spawnTypes* gives the
    * enemy type for that stop and spawnCounts* the count. Entry 0 is never spawned from, because no
    * stop happens at 0. Each level ends after 600 px, so every stop before that must index 4 or
    * less; with width 128 the stops fall at 128, 256, 384 and 512. A level may only name types
    * whose sprites are loaded. Type 1 (slots 0–6) is freed after level 1, and type 5 (slots 28–34)
    * is loaded only for level 3.
    */
   private int[] spawnTypes1 = new int[]{0, 1, 1, 1, 1};
   private int[] spawnCounts1 = new int[]{0, 1, 1, 1, 1};
   private int[] spawnTypes2 = new int[]{0, 3, 3, 3, 3};
   private int[] spawnCounts2 = new int[]{0, 1, 1, 1, 1};
   private int[] spawnTypes3 = new int[]{0, 3, 3, 3, 5};
   private int[] spawnCounts3 = new int[]{0, 1, 1, 1, 1};
   /**
    * Enemies of the current wave not yet killed. Each corpse decrements it, and when it reaches 0
    * scrolling resumes.
    */
   private int pendingSpawns;
   /**
    * Spawns still owed for the current wave. spawnWave takes one per frame.
    */
   private int spawnsLeft;
   /**
    * Set by the right soft key or hideNotify. While it is set, the player and enemies are frozen
    * and enemies are not drawn.
    */
   private boolean paused;
   /**
    * These three count frames spent on the loss, win and level-cleared banners. Each is set to 100
    * before update moves on.
    */
   private int loseCountdown;
   private int winCountdown;
   private int levelEndCountdown;
   private boolean transformKeyHeld;
   /**
    * Draw-order flag for paint. updateEnemies recomputes it for each active enemy in turn, so the
    * last active slot decides the order for the whole frame.
    */
   private boolean enemyBelow = true;
   /**
    * Toggled on each paint of an undamaged boss to flash its banner.
    */
   private boolean bossBlink;
   private boolean unusedFlagA = true;
   private boolean unusedFlagB = false;
   private boolean keyThreeHeld;
   /**
    * Horizontal reach of the player's attack. updateEnemies sets it again before testing each
    * enemy.
    */
   private int hitRangeX;
   /**
    * Reset to 0 on every play frame. In states 2 and 3 it allows only one setCurrent call to the
    * menu.
    */
   private int transitionStep;
   private Image frontImage;
   private static GameCanvas instance;
   private static int gameInitFlag;
   /**
    * Holds up to ten dead enemies that stay on the ground. drawCorpses reads only the first
    * corpseCount entries, so slots beyond it may be null.
    */
   private Box[] corpses;
   private int corpseCount;
   /**
    * Enemy type of the corpse the player last stood near in normal form, or 0. updatePlayer copies
    * it into player.form when a transform ends.
    */
   private int transformTarget;
   /**
    * Once a corpse has been used, the near-corpse hints stop and the revert hint may show instead.
    */
   private boolean transformed = false;
   /**
    * Frames left on the hint text in drawCorpses. It counts down only while that hint is drawn.
    */
   private int hintTimer;

   /**
    * With restart true, it returns the existing canvas untouched, or builds one. With false, an
    * existing canvas is reset to level 1 with its level-1 images reloaded, so a new game reuses
    * the same canvas and thread.
    */
   public static synchronized GameCanvas getInstance(boolean restart) {
      if(restart) {
         if(instance == null) {
            gameInitFlag = 1;
            instance = new GameCanvas();
         }

         return instance;
      } else {
         if(instance != null) {
            // Tile and background references are dropped and garbage collection is requested
            // before resetGame loads the level-1 images. This way the old and new images are not
            // both referenced at once.
            for(int i = 0; i < instance.tileImages.length; ++i) {
               instance.tileImages[i] = null;
            }

            instance.backgroundImage = null;
            System.gc();
            instance.resetGame();
            gameInitFlag = 1;
         } else {
            gameInitFlag = 1;
            instance = new GameCanvas();
         }

         return instance;
      }
   }

   /**
    * Private, so getInstance is the only way to create the canvas. Building one starts a new game
    * thread.
    */
   private GameCanvas() {
      this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.state = 0;
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      this.player = new GameConfig();
      // Two spare lives: the player can respawn twice before a third death ends the game.
      this.player.lives = 2;
      this.scrolling = true;
      this.level = 1;
      this.random = new Random();
      // Level 1 reads "1.map". The map is built before the thread starts, because updatePlayer and
      // paint use it.
      this.map = new TileMap(this.level + ".map");
      this.gameThread = new Thread(this);
      this.gameThread.start();
      this.tileImages = new Image[2];
      this.hudImages = new Image[6];
      this.playerSprites = new Image[11];
      // Each enemy type has seven frames, at slot (type - 1) * 7 + frame. The same slots serve
      // enemies and corpses (type) and the transformed player (form). Here c1–c7 fill 0–6
      // (type 1) and b1–b7 fill 14–20 (type 3); length / 5 is 7.
      this.monsterImages = new Image[35];

      try {
         this.frontImage = Image.createImage("/imgForntUI.png");
         this.blinkImage = Image.createImage("/gogogo.png");

         int i;
         for(i = 0; i < this.tileImages.length; ++i) {
            this.tileImages[i] = Image.createImage("/t1" + i + ".png");
         }

         for(i = 0; i < this.playerSprites.length; ++i) {
            this.playerSprites[i] = Image.createImage("/a" + (i + 1) + ".png");
         }

         for(i = 0; i < this.monsterImages.length / 5; ++i) {
            this.monsterImages[i] = Image.createImage("/c" + (i + 1) + ".png");
         }

         for(i = 0; i < this.monsterImages.length / 5; ++i) {
            this.monsterImages[i + 14] = Image.createImage("/b" + (i + 1) + ".png");
         }

         for(i = 0; i < this.hudImages.length; ++i) {
            this.hudImages[i] = Image.createImage("/i" + i + ".png");
         }

         this.backgroundImage = Image.createImage("/back1.png");
         this.bloodImage = Image.createImage("/blood.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.enemies = new PlayerData[10];

      // Each slot gets its own PlayerData once, here. Spawns and resets only overwrite fields and
      // never allocate.
      for(int i = 0; i < this.enemies.length; ++i) {
         this.enemies[i] = new PlayerData();
      }

      // Filled with new Box objects as enemies die, at index corpseCount.
      this.corpses = new Box[10];
   }

   /**
    * Clears every input flag whenever the canvas is shown, so a key released while another screen
    * was current does not stay stuck on. transformKeyHeld is not among them.
    */
   protected void showNotify() {
      this.leftSoftKeyPressed = false;
      this.rightSoftKeyPressed = false;
      this.upPressed = false;
      this.downPressed = false;
      this.leftPressed = false;
      this.rightPressed = false;
      this.firePressed = false;
      this.jumpRequested = false;
      this.keyOneHeld = false;
      this.keyThreeHeld = false;
   }

   /**
    * Hiding the canvas also pauses play. The right soft key is the only way back out of the pause.
    */
   protected void hideNotify() {
      this.paused = true;
      this.leftSoftKeyPressed = false;
      this.rightSoftKeyPressed = false;
      this.upPressed = false;
      this.downPressed = false;
      this.leftPressed = false;
      this.rightPressed = false;
      this.firePressed = false;
      this.jumpRequested = false;
      this.keyOneHeld = false;
      this.keyThreeHeld = false;
   }

   protected void paint(Graphics graphics) {
      graphics.setFont(this.font);
      int row;
      // Play layers are drawn in order: background, corpses, sprites scanned by baseline row, then
      // the HUD, then the pause banner on top.
      if(this.state == 1) {
         this.drawBackground(graphics);
         this.drawCorpses(graphics);

         // draw row by row so that sprites lower on screen overlap those above
         for(row = 0; row < this.screenHeight; ++row) {
            int i;
            // A sprite is drawn only when its baseline, y, equals the row, so y must stay within 0
            // to screenHeight - 1 for it to appear at all. enemyBelow decides who goes first on a
            // shared row, and enemies are hidden while paused.
            if(!this.enemyBelow) {
               for(i = 0; i < this.enemies.length; ++i) {
                  if(this.enemies[i].type != 0 && this.enemies[i].y == row && this.paused == false) {
                     this.drawEnemy(i, graphics);
                  }
               }

               if(this.player.y == row) {
                  if(this.player.form == 0) {
                     this.drawPlayer(graphics);
                  } else {
                     this.drawTransformedPlayer(graphics);
                  }
               }
            } else {
               if(this.player.y == row) {
                  if(this.player.form == 0) {
                     this.drawPlayer(graphics);
                  } else {
                     this.drawTransformedPlayer(graphics);
                  }
               }

               for(i = 0; i < this.enemies.length; ++i) {
                  if(this.enemies[i].type != 0 && this.enemies[i].y == row && this.paused == false) {
                     this.drawEnemy(i, graphics);
                  }
               }
            }
         }

         this.drawHud(graphics);
         if(this.paused) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, this.screenHeight / 2 - 10, this.screenWidth, 20);
            graphics.setColor(255, 255, 255);
            graphics.drawString("暂停，右软键返回", this.screenWidth / 2, this.screenHeight / 2 - 8, Graphics.TOP | Graphics.HCENTER);
         }
      } else if(this.state == 0) {
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.setColor(255, 255, 255);
         graphics.drawString("第" + this.level + "关", this.screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);
         if(this.level == 1) {
            graphics.drawString("木叶忍者村", this.screenWidth / 2, this.screenHeight / 2 - 8, Graphics.TOP | Graphics.HCENTER);
         }

         if(this.level == 2) {
            graphics.drawString("乌克兰村小道", this.screenWidth / 2, this.screenHeight / 2 - 8, Graphics.TOP | Graphics.HCENTER);
         }

         if(this.level == 3) {
            graphics.drawString("封印行动", this.screenWidth / 2, this.screenHeight / 2 - 8, Graphics.TOP | Graphics.HCENTER);
         }

         graphics.drawString("开始", 0, this.screenHeight - 20, 0);
      } else if(this.state == 3) {
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, this.screenHeight / 2 - 10, this.screenWidth, 20);
         graphics.setColor(255, 255, 255);
         graphics.drawString("游戏失败", this.screenWidth / 2, this.screenHeight / 2 - 8, Graphics.TOP | Graphics.HCENTER);
      } else if(this.state == 2) {
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, this.screenHeight / 2 - 10, this.screenWidth, 20);
         graphics.setColor(255, 255, 255);
         graphics.drawString("恭喜您完成游戏", this.screenWidth / 2, this.screenHeight / 2 - 8, Graphics.TOP | Graphics.HCENTER);
      } else if(this.state == 4) {
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, this.screenHeight / 2 - 10, this.screenWidth, 20);
         graphics.setColor(255, 255, 255);
         graphics.drawString("过关", this.screenWidth / 2, this.screenHeight / 2 - 8, Graphics.TOP | Graphics.HCENTER);
      }

   }

   private void drawBackground(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      // scrollX % 128 lies in -127..0, so two copies 128 px apart always cover x 0..255. For
      // example, scrollX -300 draws at -44 and 84.
      graphics.drawImage(this.backgroundImage, this.map.scrollX % 128, 0, 0);
      graphics.drawImage(this.backgroundImage, 128 + this.map.scrollX % 128, 0, 0);

      // Tiles are 24 px; ten columns are drawn from the first visible one, in three rows from y
      // 56. For example, scrollX -300 draws columns 12–21, with column 12 at x -12. The map grid
      // must span -scrollX / 24 + 10 columns, which is 35 at the 604 px level end.
      for(int col = -this.map.scrollX / 24; col < -this.map.scrollX / 24 + 10; ++col) {
         for(int row = 0; row < 3; ++row) {
            this.drawTile(col, row, graphics);
         }
      }

   }

   /**
    * Grid value v picks tileImages[v - 1], so with two tile images the map may only hold 1 and 2.
    * Rows start at y 56, 24 px apart.
    */
   private void drawTile(int col, int row, Graphics graphics) {
      graphics.drawImage(this.tileImages[this.map.grid[col][row] - 1], this.map.scrollX + col * 24, 56 + row * 24, 0);
   }

   /**
    * action picks the pose and actionTimer the frame within it. facing 1 draws the sprite as is,
    * anything else mirrored. While walking, actionTimer runs 5..0, so actionTimer / 3 alternates
    * sprites 0 and 1.
    */
   private void drawPlayer(Graphics graphics) {
      // blink while invincible
      if(this.player.invincibleTimer <= 0 || this.frameCounter % 6 / 3 != 0) {
         // Action codes, as set by updatePlayer: 0 idle, 1 light attack, 2 walk, 3 jump, 4 recoil
         // after being hit, 5 heavy attack, 7 dying, 8 jump attack, 9 transform, and 10 and 11
         // hops left and right.
         if(this.player.action == 0) {
            if(this.player.facing == 1) {
               graphics.drawImage(this.playerSprites[0], this.player.x, this.player.y - this.player.height, 0);
            } else {
               drawImageDirect(graphics, this.playerSprites[0], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         } else if(this.player.action == 2) {
            if(this.player.facing == 1) {
               // During a walk, actionTimer is 5..0, so the index is 1 for 5–3 and 0 for 2–0.
               graphics.drawImage(this.playerSprites[this.player.actionTimer / 3], this.player.x, this.player.y - this.player.height, 0);
            } else {
               drawImageDirect(graphics, this.playerSprites[this.player.actionTimer / 3], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         } else if(this.player.action == 1) {
            if(this.player.facing == 1) {
               // An attack counts actionTimer down from 9, so the middle frames, 6 to 3, show the
               // second strike sprite.
               if(this.player.actionTimer <= 6 && this.player.actionTimer >= 3) {
                  graphics.drawImage(this.playerSprites[5], this.player.x, this.player.y - this.player.height, 0);
               } else {
                  graphics.drawImage(this.playerSprites[4], this.player.x, this.player.y - this.player.height, 0);
               }
            } else if(this.player.actionTimer <= 6 && this.player.actionTimer >= 3) {
               drawImageDirect(graphics, this.playerSprites[5], this.player.x - 15, this.player.y - this.player.height, 0, 1);
            } else {
               drawImageDirect(graphics, this.playerSprites[4], this.player.x - 15, this.player.y - this.player.height, 0, 1);
            }
         } else if(this.player.action == 5) {
            if(this.player.facing == 1) {
               if(this.player.actionTimer <= 6 && this.player.actionTimer >= 3) {
                  graphics.drawImage(this.playerSprites[8], this.player.x, this.player.y - this.player.height, 0);
               } else {
                  graphics.drawImage(this.playerSprites[7], this.player.x, this.player.y - this.player.height, 0);
               }
            } else if(this.player.actionTimer <= 6 && this.player.actionTimer >= 3) {
               drawImageDirect(graphics, this.playerSprites[8], this.player.x - 20, this.player.y - this.player.height, 0, 1);
            } else {
               drawImageDirect(graphics, this.playerSprites[7], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         } else if(this.player.action == 4) {
            if(this.player.facing == 1) {
               graphics.drawImage(this.playerSprites[2], this.player.x, this.player.y - this.player.height, 0);
            } else {
               drawImageDirect(graphics, this.playerSprites[2], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         } else if(this.player.action == 3) {
            if(this.player.facing == 1) {
               graphics.drawImage(this.playerSprites[9], this.player.x, this.player.y - this.player.height, 0);
            } else {
               drawImageDirect(graphics, this.playerSprites[9], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         } else if(this.player.action == 8) {
            if(this.player.facing == 1) {
               graphics.drawImage(this.playerSprites[10], this.player.x, this.player.y - this.player.height, 0);
            } else {
               drawImageDirect(graphics, this.playerSprites[10], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         } else if(this.player.action == 7) {
            // The dying pose blinks on 3 of every 6 frames. It is drawn 8 px above the baseline,
            // ignoring height.
            if(this.player.facing == 1 && this.frameCounter % 6 / 3 == 0) {
               graphics.drawImage(this.playerSprites[3], this.player.x, this.player.y - 8, 0);
            } else if(this.player.facing == 0 && this.frameCounter % 6 / 3 == 0) {
               drawImageDirect(graphics, this.playerSprites[3], this.player.x, this.player.y - 8, 0, 1);
            }
         } else if(this.player.action == 9) {
            graphics.setColor(255, 0, 0);
            graphics.drawString("-5", 50, 25, 0);
            if(this.player.facing == 1) {
               if(this.player.actionTimer <= 2) {
                  graphics.drawImage(this.playerSprites[10], this.player.x - 10, this.player.y - this.player.height - this.player.height, 0);
               } else if(this.player.actionTimer > 2 && this.player.actionTimer <= 4) {
                  graphics.drawImage(this.playerSprites[10], this.player.x - 10, this.player.y - this.player.height - this.player.height, 0);
               } else if(this.player.actionTimer > 4 && this.player.actionTimer <= 6) {
                  graphics.drawImage(this.playerSprites[9], this.player.x - 10, this.player.y - this.player.height - this.player.height, 0);
               } else if(this.player.actionTimer > 6 && this.player.actionTimer <= 8) {
                  graphics.drawImage(this.playerSprites[9], this.player.x - 10, this.player.y - this.player.height - this.player.height, 0);
               }
            } else if(this.player.actionTimer <= 2) {
               drawImageDirect(graphics, this.playerSprites[10], this.player.x - 10, this.player.y - this.player.height - this.player.height, 0, 1);
            } else if(this.player.actionTimer > 2 && this.player.actionTimer <= 4) {
               drawImageDirect(graphics, this.playerSprites[10], this.player.x - 10, this.player.y - this.player.height - this.player.height, 0, 1);
            } else if(this.player.actionTimer > 4 && this.player.actionTimer <= 6) {
               drawImageDirect(graphics, this.playerSprites[9], this.player.x - 10, this.player.y - this.player.height - this.player.height, 0, 1);
            } else if(this.player.actionTimer > 6 && this.player.actionTimer <= 8) {
               drawImageDirect(graphics, this.playerSprites[9], this.player.x - 10, this.player.y - this.player.height - this.player.height, 0, 1);
            }
         } else if(this.player.action == 10) {
            if(this.player.facing == 1) {
               graphics.drawImage(this.playerSprites[9], this.player.x, this.player.y - this.player.height, 0);
            } else {
               drawImageDirect(graphics, this.playerSprites[9], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         } else if(this.player.action == 11) {
            if(this.player.facing == 1) {
               graphics.drawImage(this.playerSprites[9], this.player.x, this.player.y - this.player.height, 0);
            } else {
               drawImageDirect(graphics, this.playerSprites[9], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         }

      }
   }

   /**
    * Same poses as drawPlayer, but taken from the sprites of the enemy type held in form.
    */
   private void drawTransformedPlayer(Graphics graphics) {
      // blink while invincible
      if(this.player.invincibleTimer <= 0 || this.frameCounter % 6 / 3 != 0) {
         if(this.player.action == 0) {
            if(this.player.facing == 1) {
               graphics.drawImage(this.monsterImages[(this.player.form - 1) * 7 + 0], this.player.x, this.player.y - this.player.height, 0);
            } else {
               drawImageDirect(graphics, this.monsterImages[(this.player.form - 1) * 7 + 0], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         } else if(this.player.action == 2) {
            if(this.player.facing == 1) {
               graphics.drawImage(this.monsterImages[(this.player.form - 1) * 7 + this.player.actionTimer / 3], this.player.x, this.player.y - this.player.height, 0);
            } else {
               drawImageDirect(graphics, this.monsterImages[(this.player.form - 1) * 7 + this.player.actionTimer / 3], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         } else if(this.player.action == 1) {
            if(this.player.facing == 1) {
               if(this.player.actionTimer <= 6 && this.player.actionTimer >= 3) {
                  graphics.drawImage(this.monsterImages[(this.player.form - 1) * 7 + 5], this.player.x, this.player.y - this.player.height, 0);
               } else {
                  graphics.drawImage(this.monsterImages[(this.player.form - 1) * 7 + 4], this.player.x, this.player.y - this.player.height, 0);
               }
            } else if(this.player.actionTimer <= 6 && this.player.actionTimer >= 3) {
               drawImageDirect(graphics, this.monsterImages[(this.player.form - 1) * 7 + 5], this.player.x, this.player.y - this.player.height, 0, 1);
            } else {
               drawImageDirect(graphics, this.monsterImages[(this.player.form - 1) * 7 + 4], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         } else if(this.player.action == 5) {
            if(this.player.facing == 1) {
               if(this.player.actionTimer <= 6 && this.player.actionTimer >= 3) {
                  graphics.drawImage(this.monsterImages[(this.player.form - 1) * 7 + 8], this.player.x, this.player.y - this.player.height, 0);
               } else {
                  graphics.drawImage(this.monsterImages[(this.player.form - 1) * 7 + 7], this.player.x, this.player.y - this.player.height, 0);
               }
            } else if(this.player.actionTimer <= 6 && this.player.actionTimer >= 3) {
               drawImageDirect(graphics, this.monsterImages[(this.player.form - 1) * 7 + 8], this.player.x - 20, this.player.y - this.player.height, 0, 1);
            } else {
               drawImageDirect(graphics, this.monsterImages[(this.player.form - 1) * 7 + 7], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         } else if(this.player.action == 4) {
            if(this.player.facing == 1) {
               graphics.drawImage(this.monsterImages[(this.player.form - 1) * 7 + 2], this.player.x, this.player.y - this.player.height, 0);
            } else {
               drawImageDirect(graphics, this.monsterImages[(this.player.form - 1) * 7 + 2], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         } else if(this.player.action == 3) {
            if(this.player.facing == 1) {
               graphics.drawImage(this.monsterImages[(this.player.form - 1) * 7 + 9], this.player.x, this.player.y - this.player.height, 0);
            } else {
               drawImageDirect(graphics, this.monsterImages[(this.player.form - 1) * 7 + 9], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         } else if(this.player.action == 8) {
            if(this.player.facing == 1) {
               graphics.drawImage(this.monsterImages[(this.player.form - 1) * 7 + 10], this.player.x, this.player.y - this.player.height, 0);
            } else {
               drawImageDirect(graphics, this.monsterImages[(this.player.form - 1) * 7 + 10], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         } else if(this.player.action == 7) {
            if(this.player.facing == 1 && this.frameCounter % 6 / 3 == 0) {
               graphics.drawImage(this.monsterImages[(this.player.form - 1) * 7 + 3], this.player.x, this.player.y - 8, 0);
            } else if(this.player.facing == 0 && this.frameCounter % 6 / 3 == 0) {
               drawImageDirect(graphics, this.monsterImages[(this.player.form - 1) * 7 + 3], this.player.x, this.player.y - 8, 0, 1);
            }
         } else if(this.player.action == 9) {
            // This write in paint is what ends the transformed form. When the state-9 timer
            // reaches 0, transformTarget becomes 0, and the next updatePlayer copies it into
            // form. It relies on serviceRepaints finishing paint before the next update. 22 is
            // the normal-form height that resetGame also sets.
            if(this.player.actionTimer == 0) {
               this.transformTarget = 0;
               this.player.height = 22;
            }

            graphics.setColor(255, 0, 0);
            graphics.drawString("-5", 50, 25, 0);
            if(this.player.facing == 1) {
               if(this.player.actionTimer <= 2) {
                  // In the transformed form, all four timer ranges draw the same frame, offset 6,
                  // 23 px above the top of the sprite.
                  graphics.drawImage(this.monsterImages[(this.player.form - 1) * 7 + 6], this.player.x - 10, this.player.y - this.player.height - 23, 0);
               } else if(this.player.actionTimer > 2 && this.player.actionTimer <= 4) {
                  graphics.drawImage(this.monsterImages[(this.player.form - 1) * 7 + 6], this.player.x - 10, this.player.y - this.player.height - 23, 0);
               } else if(this.player.actionTimer > 4 && this.player.actionTimer <= 6) {
                  graphics.drawImage(this.monsterImages[(this.player.form - 1) * 7 + 6], this.player.x - 10, this.player.y - this.player.height - 23, 0);
               } else if(this.player.actionTimer > 6 && this.player.actionTimer <= 8) {
                  graphics.drawImage(this.monsterImages[(this.player.form - 1) * 7 + 6], this.player.x - 10, this.player.y - this.player.height - 23, 0);
               }
            } else if(this.player.actionTimer <= 2) {
               drawImageDirect(graphics, this.monsterImages[(this.player.form - 1) * 7 + 6], this.player.x - 10, this.player.y - this.player.height - 23, 0, 1);
            } else if(this.player.actionTimer > 2 && this.player.actionTimer <= 4) {
               drawImageDirect(graphics, this.monsterImages[(this.player.form - 1) * 7 + 6], this.player.x - 10, this.player.y - this.player.height - 23, 0, 1);
            } else if(this.player.actionTimer > 4 && this.player.actionTimer <= 6) {
               drawImageDirect(graphics, this.monsterImages[(this.player.form - 1) * 7 + 6], this.player.x - 10, this.player.y - this.player.height - 23, 0, 1);
            } else if(this.player.actionTimer > 6 && this.player.actionTimer <= 8) {
               drawImageDirect(graphics, this.monsterImages[(this.player.form - 1) * 7 + 6], this.player.x - 10, this.player.y - this.player.height - 23, 0, 1);
            }

            // A blue line is drawn mid-screen on every transform frame while in the transformed
            // form.
            graphics.setColor(0, 0, 255);
            graphics.drawString("恢复本体", this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
         } else if(this.player.action == 10) {
            if(this.player.facing == 1) {
               graphics.drawImage(this.monsterImages[(this.player.form - 1) * 7 + 9], this.player.x, this.player.y - this.player.height, 0);
            } else {
               drawImageDirect(graphics, this.monsterImages[(this.player.form - 1) * 7 + 9], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         } else if(this.player.action == 11) {
            if(this.player.facing == 1) {
               graphics.drawImage(this.monsterImages[(this.player.form - 1) * 7 + 9], this.player.x, this.player.y - this.player.height, 0);
            } else {
               drawImageDirect(graphics, this.monsterImages[(this.player.form - 1) * 7 + 9], this.player.x, this.player.y - this.player.height, 0, 1);
            }
         }

      }
   }

   /**
    * action picks the pose; facing 1 draws it as is, 0 mirrored. The sprite spans
    * y - height to y.
    */
   private void drawEnemy(int index, Graphics graphics) {
      // Enemy frames use the same seven-slot block per type as corpses, (type - 1) * 7 + offset.
      PlayerData enemy = this.enemies[index];
      if(enemy.type != 0) {
         // The boss banner shows while type 5 is undamaged (health equals maxHealth), and its color
         // flips on every paint.
         if(enemy.type == 5 && enemy.health == enemy.maxHealth) {
            this.bossBlink = !this.bossBlink;
            if(this.bossBlink) {
               graphics.setColor(16777215);
            } else {
               graphics.setColor(0);
            }

            graphics.drawString("BOSS", this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
         }

         if(enemy.action == 0) {
            if(enemy.type == 5) {
               if(enemy.facing == 1) {
                  graphics.drawImage(this.monsterImages[(enemy.type - 1) * 7], enemy.x, enemy.y - enemy.height, 0);
               } else {
                  drawImageDirect(graphics, this.monsterImages[(enemy.type - 1) * 7], enemy.x, enemy.y - enemy.height, 0, 1);
               }
            } else if(enemy.facing == 1) {
               graphics.drawImage(this.monsterImages[(enemy.type - 1) * 7], enemy.x, enemy.y - enemy.height, 0);
            } else {
               drawImageDirect(graphics, this.monsterImages[(enemy.type - 1) * 7], enemy.x, enemy.y - enemy.height, 0, 1);
            }
         } else if(enemy.action == 2) {
            if(enemy.facing == 1) {
               // Walking enemies animate from the shared frameCounter rather than their own timer,
               // so all walkers change frame together: frames 0 and 1 alternate every 3 updates.
               graphics.drawImage(this.monsterImages[(enemy.type - 1) * 7 + this.frameCounter % 6 / 3], enemy.x, enemy.y - enemy.height, 0);
            } else {
               drawImageDirect(graphics, this.monsterImages[(enemy.type - 1) * 7 + this.frameCounter % 6 / 3], enemy.x, enemy.y - enemy.height, 0, 1);
            }
         } else if(enemy.action == 4) {
            if(enemy.facing == 1) {
               graphics.drawImage(this.monsterImages[(enemy.type - 1) * 7 + 2], enemy.x, enemy.y - enemy.height, 0);
            } else {
               drawImageDirect(graphics, this.monsterImages[(enemy.type - 1) * 7 + 2], enemy.x, enemy.y - enemy.height, 0, 1);
            }
         } else if(enemy.action == 1) {
            if(enemy.facing == 1) {
               if(enemy.actionTimer <= 6 && enemy.actionTimer >= 3) {
                  graphics.drawImage(this.monsterImages[(enemy.type - 1) * 7 + 5], enemy.x, enemy.y - enemy.height, 0);
               } else {
                  graphics.drawImage(this.monsterImages[(enemy.type - 1) * 7 + 4], enemy.x, enemy.y - enemy.height, 0);
               }
            } else if(enemy.actionTimer <= 6 && enemy.actionTimer >= 3) {
               drawImageDirect(graphics, this.monsterImages[(enemy.type - 1) * 7 + 5], enemy.x, enemy.y - enemy.height, 0, 1);
            } else {
               drawImageDirect(graphics, this.monsterImages[(enemy.type - 1) * 7 + 4], enemy.x, enemy.y - enemy.height, 0, 1);
            }
         } else if(enemy.action == 6) {
            if(enemy.type != 5 && enemy.type != 3) {
               if(enemy.facing == 1) {
                  graphics.drawImage(this.monsterImages[(enemy.type - 1) * 7 + 3], enemy.x, enemy.y - enemy.height, 0);
               } else {
                  drawImageDirect(graphics, this.monsterImages[(enemy.type - 1) * 7 + 3], enemy.x, enemy.y - enemy.height, 0, 1);
               }
            } else if(enemy.type == 3) {
               if((this.random.nextInt() >>> 1) % 2 == 0) {
                  enemy.action = 4;
               } else if(this.player.action != 9) {
                  enemy.action = 1;
               }
            } else if((this.random.nextInt() >>> 1) % 3 == 0) {
               enemy.action = 4;
            } else if(this.player.action != 9) {
               enemy.action = 1;
            }

            // While the player transforms, a knocked-back enemy of any type is also drawn with the
            // hurt frame on top of whatever the branch above drew.
            if(this.player.action == 9) {
               if(enemy.facing == 1) {
                  graphics.drawImage(this.monsterImages[(enemy.type - 1) * 7 + 3], enemy.x, enemy.y - enemy.height, 0);
               } else {
                  drawImageDirect(graphics, this.monsterImages[(enemy.type - 1) * 7 + 3], enemy.x, enemy.y - enemy.height, 0, 1);
               }
            }
         } else if(enemy.action == 7) {
            if(enemy.facing == 1 && this.frameCounter % 6 / 3 == 0) {
               graphics.drawImage(this.monsterImages[(enemy.type - 1) * 7 + 3], enemy.x, enemy.y - enemy.height, 0);
            } else if(enemy.facing == 0 && this.frameCounter % 6 / 3 == 0) {
               drawImageDirect(graphics, this.monsterImages[(enemy.type - 1) * 7 + 3], enemy.x, enemy.y - enemy.height, 0, 1);
            }
         }

      }
   }

   /**
    * Draws corpses and also runs the transform pickup, so this part of game logic depends on
    * paint. A corpse qualifies when the baselines are within 10 px and the player's x lies
    * strictly between corpse.x and corpse.x + 50, in normal form. For example, a corpse at x 40
    * qualifies for player x 41 to 89.
    */
   private void drawCorpses(Graphics graphics) {
      for(int i = 0; i < this.corpseCount; ++i) {
         if(this.corpses[i].facing == 1) {
            graphics.drawImage(this.monsterImages[(this.corpses[i].type - 1) * 7 + 3], this.corpses[i].x, this.corpses[i].y - this.corpses[i].height, 0);
         } else {
            drawImageDirect(graphics, this.monsterImages[(this.corpses[i].type - 1) * 7 + 3], this.corpses[i].x, this.corpses[i].y - this.corpses[i].height, 0, 1);
         }

         if(Math.abs(this.corpses[i].y - this.player.y) < 10 && this.corpses[i].x < this.player.x && this.corpses[i].x + 50 > this.player.x && this.player.form == 0) {
            // Standing near a qualifying corpse sets transformTarget each frame, and moving away
            // does not clear it. updatePlayer's transform then ends by copying it into form.
            this.transformTarget = this.corpses[i].type;
            if(!this.transformed) {
               graphics.setColor(255, 0, 0);
               graphics.drawString("按9键可以变身", this.screenWidth / 2, this.screenHeight / 2 - 30, Graphics.TOP | Graphics.HCENTER);
               this.hintTimer = 0;
            }

            // With key 9 still set at paint time, the corpse is used: the player takes its height
            // and gains 20 HP if at 80 or less, so health stays at most 100. The corpse moves to x
            // -200, out of reach and off screen.
            if(this.transformKeyHeld) {
               this.player.height = this.corpses[i].height;
               this.corpses[i].x = -200;
               this.transformed = true;
               if(this.player.health <= 80) {
                  this.player.health += 20;
               }

               // After the first corpse is used, the revert hint runs for 50 frames.
               if(this.corpseCount == 1) {
                  this.hintTimer = 50;
               }
            }
         } else if(!this.transformed && this.hintTimer > 0) {
            graphics.setColor(255, 0, 0);
            graphics.drawString("离尸体近些可以变身", this.screenWidth / 2, this.screenHeight / 2 - 30, Graphics.TOP | Graphics.HCENTER);
            --this.hintTimer;
         }

         if(this.transformed && this.corpseCount == 1 && this.hintTimer > 0) {
            graphics.setColor(255, 0, 0);
            graphics.drawString("按9键可以复原", this.screenWidth / 2, this.screenHeight / 2 - 30, Graphics.TOP | Graphics.HCENTER);
            --this.hintTimer;
         }
      }

   }

   /**
    * HP bars are 60 px for 100 points, so health 100 gives 60 px.
    */
   private void drawHud(Graphics graphics) {
      // The front overlay is drawn at y 120.
      graphics.drawImage(this.frontImage, 0, 120, 0);
      // The go indicator shows while scrolling is allowed, on frames 4 and 5 of every six.
      if(this.scrolling && this.frameCounter % 6 > 3) {
         graphics.drawImage(this.blinkImage, this.screenWidth - 32, this.screenHeight / 2 - 4, 0);
      }

      graphics.setColor(255, 255, 255);
      graphics.drawImage(this.hudImages[0], 0, 0, 0);
      graphics.drawString("X" + this.player.lives, 50, 4, 0);
      // hudImages[0] is the player portrait. Entries 1 to 5 are picked by the last-hit enemy's
      // type, which is why there are six.
      if(this.enemies[this.hitIndex].type > 0) {
         graphics.drawImage(this.hudImages[this.enemies[this.hitIndex].type], 65, 2, 0);
      }

      graphics.drawImage(this.bloodImage, 2, 15, 0);
      if(this.enemies[this.hitIndex].type > 0) {
         graphics.drawImage(this.bloodImage, 67, 15, 0);
      }

      graphics.setColor(255, 255, 0);
      // The player's bar is 60 px at 100 health. For example, health 55 gives 33 px.
      graphics.fillRect(2, 16, this.player.health * 60 / 100, 4);
      // health is scaled by maxHealth first: a full bar is 40 * 60 / 40 * 60 / 100 = 36 px. Half
      // health, 20 of 40, gives 30 * 60 / 100 = 18 px.
      if(this.enemies[this.hitIndex].type > 0 && this.enemies[this.hitIndex].type != 5) {
         graphics.setColor(255, 255, 0);
         graphics.fillRect(67, 16, this.enemies[this.hitIndex].health * 60 / this.enemies[this.hitIndex].maxHealth * 60 / 100, 4);
      } else if(this.enemies[this.hitIndex].health > 200) {
         graphics.setClip(67, 16, 60, 5);
         graphics.setColor(0, 255, 0);
         graphics.fillRect(-53, 16, this.enemies[this.hitIndex].health * 60 / 100, 4);
      } else if(this.enemies[this.hitIndex].health > 100) {
         graphics.setClip(67, 16, 60, 5);
         graphics.setColor(0, 0, 255);
         graphics.fillRect(7, 16, this.enemies[this.hitIndex].health * 60 / 100, 4);
      } else {
         graphics.setColor(255, 255, 0);
         graphics.fillRect(67, 16, this.enemies[this.hitIndex].health * 60 / 100, 4);
      }

   }

   public void keyPressed(int keyCode) {
      // -6 and -7 are the Nokia left and right soft keys. They are latched only on press and
      // cleared in update once used.
      if(keyCode == -6) {
         this.leftSoftKeyPressed = true;
      } else if(keyCode == -7) {
         this.rightSoftKeyPressed = true;
      } else {
         switch(keyCode) {
         // -5 is the Nokia center key, and -1 to -4 are the arrow codes, each paired with its
         // keypad digit.
         case -5:
         case KEY_NUM5:
            this.firePressed = true;
            break;
         case -4:
         case KEY_NUM6:
            this.rightPressed = true;
            break;
         case -3:
         case KEY_NUM4:
            this.leftPressed = true;
            break;
         case -2:
         case KEY_NUM8:
            this.downPressed = true;
            break;
         case -1:
         case KEY_NUM2:
            this.upPressed = true;
            break;
         case KEY_NUM1:
            this.keyOneHeld = true;
            break;
         case KEY_NUM3:
            this.keyThreeHeld = true;
            break;
         case KEY_NUM9:
            this.transformKeyHeld = true;
            break;
         default:
            break;
         }
      }

   }

   /**
    * Soft keys are not handled on release, because update clears them itself after acting on them.
    */
   public void keyReleased(int keyCode) {
      switch(keyCode) {
      case -5:
      case KEY_NUM5:
         this.firePressed = false;
         break;
      case -4:
      case KEY_NUM6:
         this.rightPressed = false;
         break;
      case -3:
      case KEY_NUM4:
         this.leftPressed = false;
         break;
      case -2:
      case KEY_NUM8:
         this.downPressed = false;
         break;
      case -1:
      case KEY_NUM2:
         this.upPressed = false;
         break;
      case KEY_NUM1:
         this.keyOneHeld = false;
         break;
      case KEY_NUM3:
         this.keyThreeHeld = false;
         break;
      case KEY_NUM9:
         this.transformKeyHeld = false;
         break;
      default:
         break;
      }

   }

   /**
    * The loop never exits and keeps running on other screens. hideNotify only pauses play.
    */
   public void run() {
      while(true) {
         long start = System.currentTimeMillis();
         this.update();
         // The loop sleeps a full 20 ms whenever update took less than that, not the remainder. An
         // update of 5 ms therefore gives a frame of about 25 ms plus paint time.
         if(System.currentTimeMillis() - start < 20L) {
            try {
               Thread.sleep(20L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         this.repaint();
         // Blocking until paint completes keeps the next update from running during paint.
         // drawCorpses and drawEnemy change game state and rely on that.
         this.serviceRepaints();
      }
   }

   private void update() {
      ++this.frameCounter;
      if(this.state == 1) {
         // The left soft key switches the display to the menu and sets the shared
         // MenuCanvas.gameStarted flag. This canvas keeps its state, so showing it again resumes
         // the same game.
         if(this.leftSoftKeyPressed) {
            this.leftSoftKeyPressed = false;
            MenuCanvas.gameStarted = true;
            KingoffMidlet.display.setCurrent(MenuCanvas.getInstance());
         } else if(this.rightSoftKeyPressed) {
            this.rightSoftKeyPressed = false;
            // Only one soft key is handled per frame, and a frame that toggles pause skips the
            // game update.
            this.paused = !this.paused;
         } else if(!this.paused) {
            this.updatePlayer();
            this.updateEnemies();
         }

         this.transitionStep = 0;
      } else if(this.state == 0) {
         if(this.leftSoftKeyPressed) {
            this.leftSoftKeyPressed = false;
            this.state = 1;
         }
      } else if(this.state == 3) {
         // The loss banner holds for 100 frames. Left soft key presses during it are discarded, so
         // they do not carry over to the menu.
         if(this.loseCountdown > 0) {
            --this.loseCountdown;
            this.leftSoftKeyPressed = false;
         } else {
            MenuCanvas.gameLost = true;
            MenuCanvas.gameStarted = false;
            // MenuCanvas flags are set on every frame after the countdown. The display switch
            // happens once, because transitionStep stays at 1 until play resumes.
            if(this.transitionStep < 1) {
               KingoffMidlet.display.setCurrent(MenuCanvas.getInstance());
               ++this.transitionStep;
            }
         }
      } else if(this.state == 2) {
         if(this.winCountdown > 0) {
            --this.winCountdown;
         } else {
            MenuCanvas.gameStarted = false;
            if(this.transitionStep < 1) {
               KingoffMidlet.display.setCurrent(MenuCanvas.getInstance());
               ++this.transitionStep;
            }
         }
      } else if(this.state == 4) {
         // After the cleared banner, the player is placed at x 30 with full health and normal
         // form, the corpses are dropped, and the next level's map and images are loaded. State 0
         // then shows the new title.
         if(this.levelEndCountdown > 0) {
            --this.levelEndCountdown;
         } else {
            this.player.form = 0;
            this.corpseCount = 0;
            this.player.x = 30;
            ++this.level;
            this.player.health = 100;
            this.state = 0;
            this.map = new TileMap(this.level + ".map");
            // Level 2 frees the level-1 tiles, background and type-1 sprites. Level 3 also loads
            // the boss sprites into slots 28–34.
            if(this.level == 2) {
               this.unloadStage1();
               this.loadStage2();
            } else if(this.level == 3) {
               this.unloadStage2();
               this.loadStage3();
            }
         }
      }

   }

   /**
    * actionTimer counts the frames left of the player's action. Only actions 0 and 2 take input;
    * the others run until their timer ends. invincibleTimer counts invincibility frames.
    */
   private void updatePlayer() {
      if(this.player.invincibleTimer > 0) {
         --this.player.invincibleTimer;
      }

      // Every timed action counts actionTimer down to 0 and then returns to idle. Jumps and hops
      // also add the rising jumpSpeed to y on each frame.
      if(this.player.action != 0 && this.player.action != 2) {
         if(this.player.action == 1) {
            if(this.player.actionTimer > 0) {
               --this.player.actionTimer;
            } else {
               // comboTimer 3 gives the window in which a light hit still counts as landed.
               // updateEnemies clears hitLanded only when comboTimer reaches 0.
               this.player.action = 0;
               this.player.comboTimer = 3;
            }
         } else if(this.player.action == 3) {
            if(this.player.actionTimer > 0) {
               --this.player.actionTimer;
               ++this.player.jumpSpeed;
               // A jump starts jumpSpeed at -10, raises it by one each frame and adds it to y. Over
               // 19 frames that is -9..+9, which sums to 0, so the player lands on the starting y.
               // Switching to 8 keeps the same arc with the frames left.
               this.player.y += this.player.jumpSpeed;
               if(this.leftPressed && this.player.x > 0) {
                  --this.player.x;
               } else if(this.rightPressed && this.player.x < this.screenWidth - this.player.width) {
                  ++this.player.x;
               } else if(this.firePressed) {
                  this.player.action = 8;
               }
            } else {
               this.player.action = 0;
            }
         } else if(this.player.action == 5) {
            if(this.player.actionTimer > 0) {
               --this.player.actionTimer;
            } else {
               // A heavy attack ends by zeroing combo. The next fire is light again until hits
               // build the combo back up.
               this.player.combo = 0;
               this.player.action = 0;
            }
         } else if(this.player.action == 9) {
            // During a transform the player does not move, and enemy attacks skip the player while
            // action is 9.
            if(this.player.actionTimer > 0) {
               --this.player.actionTimer;
            } else {
               // The transform lasts 8 frames and then costs 5 HP. If that reaches 0 the player
               // dies; otherwise form takes transformTarget, and 0 means back to normal form.
               this.player.health -= 5;
               if(this.player.health <= 0) {
                  this.player.action = 7;
                  this.player.actionTimer = 10;
               } else {
                  this.player.form = this.transformTarget;
                  this.player.action = 0;
                  this.player.comboTimer = 3;
               }
            }
         } else if(this.player.action == 10) {
            // The left hop faces left and drifts 2 px per frame while x is positive. Holding left
            // adds 2 more, giving 4 px per frame, and holding right cancels the drift. It follows
            // the same 19-frame arc as a jump, so y ends where it started.
            if(this.player.actionTimer > 0) {
               this.player.facing = 0;
               --this.player.actionTimer;
               ++this.player.jumpSpeed;
               this.player.y += this.player.jumpSpeed;
               if(this.player.x > 0) {
                  this.player.x -= 2;
               }

               if(this.leftPressed && this.player.x > 0) {
                  this.player.x -= 2;
               } else if(this.rightPressed && this.player.x < this.screenWidth - this.player.width) {
                  this.player.x += 2;
               } else if(this.firePressed) {
                  this.player.action = 8;
               }
            } else {
               this.player.action = 0;
            }
         } else if(this.player.action == 11) {
            if(this.player.actionTimer > 0) {
               this.player.facing = 1;
               --this.player.actionTimer;
               ++this.player.jumpSpeed;
               this.player.y += this.player.jumpSpeed;
               // The right hop drifts right only while x is below screenWidth - 30. For example,
               // on a 128 px screen it stops drifting at 98.
               if(this.player.x < this.screenWidth - 30) {
                  this.player.x += 2;
               }

               if(this.leftPressed && this.player.x > 0) {
                  this.player.x -= 2;
               } else if(this.rightPressed && this.player.x < this.screenWidth - this.player.width) {
                  this.player.x += 2;
               } else if(this.firePressed) {
                  this.player.action = 8;
               }
            } else {
               this.player.action = 0;
            }
         } else if(this.player.action == 4) {
            // Recoil pushes the player 1 px per frame against the facing for the 6 frames that the
            // enemy hit set.
            if(this.player.actionTimer > 0) {
               --this.player.actionTimer;
               if(this.player.facing == 1 && this.player.x > 0) {
                  --this.player.x;
               } else if(this.player.facing == 0 && this.player.x < this.screenWidth - this.player.width) {
                  ++this.player.x;
               }
            } else {
               this.player.action = 0;
            }
         } else if(this.player.action == 8) {
            // The jump attack takes its arc from the jump or hop it replaced, because actionTimer
            // and jumpSpeed carry over. Holding left or right steers it 1 px per frame.
            if(this.player.actionTimer > 0) {
               --this.player.actionTimer;
               ++this.player.jumpSpeed;
               this.player.y += this.player.jumpSpeed;
               if(this.leftPressed && this.player.x > 0) {
                  --this.player.x;
               } else if(this.rightPressed && this.player.x < this.screenWidth - this.player.width) {
                  ++this.player.x;
               }
            } else {
               this.player.action = 0;
            }
         } else if(this.player.action == 7) {
            if(this.player.actionTimer > 0) {
               --this.player.actionTimer;
            } else {
               this.respawnPlayer();
            }
         }
      } else {
         // Resetting action every idle frame means the walk pose lasts only while a direction is
         // held; the walk cycle restarts at 6.
         this.player.action = 0;
         if(this.player.comboTimer > 0) {
            --this.player.comboTimer;
         }

         if(this.leftPressed) {
            // The walk timer starts at 6 and is decremented at once, so the first frame shows 5.
            // It cycles 5..0 and then restarts.
            if(this.player.actionTimer == 0) {
               this.player.actionTimer = 6;
            }

            this.player.action = 2;
            if(this.player.actionTimer > 0) {
               --this.player.actionTimer;
            }

            if(this.player.facing == 1) {
               this.player.facing = 0;
            }

            // Left moves 4 px while x is above 2. For example, x 6 goes to 2 and then stops.
            if(this.player.x > 2) {
               this.player.x -= 4;
            }
         } else if(this.rightPressed) {
            if(this.player.actionTimer == 0) {
               this.player.actionTimer = 6;
            }

            this.player.action = 2;
            if(this.player.actionTimer > 0) {
               --this.player.actionTimer;
            }

            if(this.player.facing == 0) {
               this.player.facing = 1;
            }

            // Once the player is past the center line, the map scrolls 4 px per frame instead, and
            // corpses move with it. Scrolling stops when -scrollX is a multiple of screenWidth.
            // Because scrollX moves in 4 px steps, the width must be a multiple of 4 to stop at
            // every screen: 176 stops at 176, 352 and 528, but 130 would first stop at 260.
            if(this.scrolling && this.player.x >= this.screenWidth / 2 - this.player.width / 2) {
               this.map.scrollX -= 4;

               for(int i = 0; i < this.corpseCount; ++i) {
                  this.corpses[i].x -= 4;
               }

               // a full screen has scrolled: stop and spawn the next wave
               if(-this.map.scrollX % this.screenWidth == 0) {
                  this.scrolling = false;
                  if(this.level == 1) {
                     // The table index is the number of screens scrolled. With width 128 and
                     // scrollX -256, it reads entry 2, one enemy in level 1.
                     this.pendingSpawns = this.spawnCounts1[-this.map.scrollX / this.screenWidth];
                  } else if(this.level == 2) {
                     this.pendingSpawns = this.spawnCounts2[-this.map.scrollX / this.screenWidth];
                  } else if(this.level == 3) {
                     this.pendingSpawns = this.spawnCounts3[-this.map.scrollX / this.screenWidth];
                  }

                  this.spawnsLeft = this.pendingSpawns;
               }

               // Only levels 1 to 3 end. Levels 1 and 2 go to the cleared banner for 100 frames,
               // and level 3 goes to the win banner.
               if(-this.map.scrollX > 600 && this.level == 1) {
                  this.state = 4;
                  this.levelEndCountdown = 100;
               } else if(-this.map.scrollX > 600 && this.level == 2) {
                  this.state = 4;
                  this.levelEndCountdown = 100;
               } else if(-this.map.scrollX > 600 && this.level == 3) {
                  this.state = 2;
                  this.winCountdown = 100;
               }
            } else if(this.player.x < this.screenWidth - 32 || this.scrolling && this.player.x < this.screenWidth / 2 - this.player.width / 2) {
               this.player.x += 4;
            }
         } else if(this.upPressed) {
            if(this.player.actionTimer == 0) {
               this.player.actionTimer = 6;
            }

            this.player.action = 2;
            if(this.player.actionTimer > 0) {
               --this.player.actionTimer;
            }

            // Vertical movement keeps the baseline between about 56, the top of the tile rows, and
            // screenHeight - 10, in 4 px steps. A y of 58 can still step once to 54.
            if(this.player.y > 56) {
               this.player.y -= 4;
            }
         } else if(this.downPressed) {
            if(this.player.actionTimer == 0) {
               this.player.actionTimer = 6;
            }

            this.player.action = 2;
            if(this.player.actionTimer > 0) {
               --this.player.actionTimer;
            }

            if(this.player.y < this.screenHeight - 10) {
               this.player.y += 4;
            }
         } else if(this.firePressed) {
            this.firePressed = false;
            // Fire is a light attack until combo reaches 9, after which it is a heavy attack (5)
            // in normal form.
            if(this.player.combo < 9) {
               this.player.action = 1;
            } else if(this.player.form == 0) {
               this.player.action = 5;
            }

            // Every fire press sets a 9-frame attack timer. The light attack can hit on any of
            // these frames, and the heavy attack on frame 1.
            this.player.actionTimer = 9;
         } else if(this.jumpRequested) {
            this.jumpRequested = false;
            this.player.action = 3;
            this.player.actionTimer = 19;
            // Starts the 19-frame arc described under the jump.
            this.player.jumpSpeed = -10;
         }

         // Health above 5 means the 5 HP charged when the transform ends leaves at least 1. Enemy
         // attacks skip the player during action 9, so the cost alone never kills.
         if(this.transformKeyHeld && this.player.health > 5) {
            this.transformKeyHeld = false;
            this.player.action = 9;
            this.player.actionTimer = 8;
            this.player.jumpSpeed = -10;
         }

         // These checks run after the movement chain, so they override any action picked above in
         // the same frame. If several are held, the last one wins: 1 and 3 together give action
         // 11.
         if(this.keyOneHeld) {
            this.keyOneHeld = false;
            this.player.action = 10;
            this.player.actionTimer = 19;
            this.player.jumpSpeed = -10;
         }

         if(this.keyThreeHeld) {
            this.keyThreeHeld = false;
            this.player.action = 11;
            this.player.actionTimer = 19;
            this.player.jumpSpeed = -10;
         }
      }

   }

   private void updateEnemies() {
      // While the map is stopped, one enemy spawns per frame until spawnsLeft is 0. Scrolling
      // resumes on the frame after pendingSpawns reaches 0.
      if(this.scrolling == false) {
         if(this.pendingSpawns == 0) {
            this.scrolling = true;
         }

         if(this.spawnsLeft > 0) {
            if(this.level == 1) {
               // Type and count come from the same stop index used when scrolling halted.
               this.spawnWave(this.spawnTypes1[-this.map.scrollX / this.screenWidth], this.spawnCounts1[-this.map.scrollX / this.screenWidth]);
            } else if(this.level == 2) {
               this.spawnWave(this.spawnTypes2[-this.map.scrollX / this.screenWidth], this.spawnCounts2[-this.map.scrollX / this.screenWidth]);
            } else if(this.level == 3) {
               this.spawnWave(this.spawnTypes3[-this.map.scrollX / this.screenWidth], this.spawnCounts3[-this.map.scrollX / this.screenWidth]);
            }
         }
      }

      // player.hitLanded marks that a light hit landed. It clears only once comboTimer is 0, which
      // is 3 idle frames after a light attack ends.
      if(this.player.comboTimer == 0) {
         this.player.hitLanded = false;
      }

      for(int i = 0; i < this.enemies.length; ++i) {
         if(this.enemies[i].type != 0) {
            PlayerData enemy = this.enemies[i];
            // The enemy is drawn after the player, on top, when the player's bottom edge is lower,
            // and before otherwise.
            if(this.player.y + this.player.height > enemy.y + enemy.height) {
               this.enemyBelow = true;
            } else {
               this.enemyBelow = false;
            }

            // Reach is 60 px when the enemy has facing 1, 30 px otherwise, and 100 px during a
            // transform.
            if(enemy.facing == 1) {
               this.hitRangeX = 60;
            } else {
               this.hitRangeX = 30;
            }

            if(this.player.action == 9) {
               this.hitRangeX = 100;
            }

            // A hit needs five things: baselines within 15 px, x distance within reach, an enemy
            // not in knockback or dying, overlapping boxes and facing. Each box is width by height.
            // Facing right needs the enemy at or right of the player's x; facing left allows it up
            // to 10 px to the right.
            if(Math.abs(enemy.y - this.player.y) < 15 && Math.abs(enemy.x - this.player.x) < this.hitRangeX && enemy.action != 7 && enemy.action != 6 && enemy.x < this.player.x + this.player.width && enemy.x + enemy.width > this.player.x && enemy.y < this.player.y + this.player.height && enemy.y + enemy.height > this.player.y && (this.player.facing == 1 && enemy.x >= this.player.x || this.player.facing == 0 && enemy.x <= this.player.x + 10)) {
               // A light attack can hit on any of its 9 frames. A hit puts the enemy in recoil (4)
               // for 3 frames, so the same enemy can be hit again only after recoil. Damage is
               // damage, which is 5 after a reset.
               if(this.player.action == 1) {
                  this.player.hitLanded = true;
                  if(enemy.action != 4) {
                     enemy.health -= this.player.damage;
                     if(enemy.health <= 0) {
                        enemy.action = 7;
                        enemy.actionTimer = 15;
                     } else {
                        enemy.actionTimer = 3;
                        enemy.action = 4;
                        this.hitIndex = i;
                     }
                  }
               } else if((this.player.action == 5 || this.player.action == 8) && this.player.actionTimer == 1) {
                  // An enemy in recoil (action 4) takes no damage from any attack.
                  if(enemy.action != 4) {
                     enemy.health -= 2 * this.player.damage;
                     if(enemy.health <= 0) {
                        enemy.action = 7;
                        enemy.actionTimer = 15;
                     } else {
                        enemy.actionTimer = 19;
                        enemy.action = 6;
                        enemy.knockbackSpeed = -6;
                     }

                     this.hitIndex = i;
                  }
               } else if(this.player.action == 9 && this.player.actionTimer == 1 && enemy.action != 4) {
                  enemy.health -= 3 * this.player.damage;
                  if(enemy.health <= 0) {
                     enemy.action = 7;
                     enemy.actionTimer = 15;
                  } else {
                     enemy.actionTimer = 19;
                     enemy.action = 6;
                     enemy.knockbackSpeed = -6;
                  }

                  this.hitIndex = i;
               }
            }

            // When an enemy's actionTimer reaches 0, its current action ends and a new one is
            // rolled.
            if(enemy.actionTimer == 0) {
               if(enemy.action == 6) {
                  // At the end of knockback, the enemy's y is moved 1 px according to the player's
                  // facing.
                  if(this.player.facing == 1) {
                     ++enemy.y;
                  } else {
                     --enemy.y;
                  }
               } else if(enemy.action == 7) {
                  // leave a corpse the player can transform into
                  this.corpses[this.corpseCount] = new Box();
                  this.corpses[this.corpseCount].x = enemy.x;
                  this.corpses[this.corpseCount].y = enemy.y;
                  this.corpses[this.corpseCount].facing = enemy.facing;
                  this.corpses[this.corpseCount].type = enemy.type;
                  this.corpses[this.corpseCount].height = enemy.height;
                  ++this.corpseCount;
                  // At 9 the count restarts at 0. The older corpses are no longer drawn, and new
                  // ones overwrite the slots from 0.
                  if(this.corpseCount == 9) {
                     this.corpseCount = 0;
                  }

                  // type 0 returns the slot to the pool for spawnEnemy. Dropping pendingSpawns
                  // counts the kill toward ending the wave.
                  enemy.type = 0;
                  --this.pendingSpawns;
               }

               // (nextInt() >>> 1) is never negative, so roll is 0–9. 0–1 idles for 40 frames
               // (20%), 2–5 walks for 20 frames (40%) and 6–9 attacks for 9 frames (40%).
               int roll = (this.random.nextInt() >>> 1) % 10;
               if(roll < 2) {
                  enemy.action = 0;
                  enemy.actionTimer = 40;
               } else if(roll < 6) {
                  enemy.action = 2;
                  enemy.actionTimer = 20;
               } else if(roll < 10) {
                  enemy.action = 1;
                  enemy.actionTimer = 9;
               }
            } else {
               int roll;
               if(enemy.action == 2) {
                  roll = (this.random.nextInt() >>> 1) % 10;
                  // On 60% of walk frames the enemy steps toward the player's x and faces that
                  // way: 3 px, or 3 or 1 px for the boss. On 70% it steps toward the player's y: 2
                  // px, or 3 or 1 px for the boss, never below screenHeight - height + 10.
                  if(roll > 3) {
                     if(this.player.x < enemy.x) {
                        if(enemy.type != 5) {
                           enemy.x -= 3;
                        } else {
                           // For the boss, roll 4 steps 3 px and rolls 5–9 step 1 px. For example,
                           // roll 5 moves it 1 px toward the player's x and 1 px toward the
                           // player's y, while roll 8 moves it on x only.
                           enemy.x -= roll == 4?3:1;
                        }

                        enemy.facing = 0;
                     } else {
                        if(enemy.type != 5) {
                           enemy.x += 3;
                        } else {
                           enemy.x += roll == 4?3:1;
                        }

                        enemy.facing = 1;
                     }
                  }

                  if(roll < 7) {
                     if(this.player.y < enemy.y) {
                        if(enemy.type != 5) {
                           enemy.y -= 2;
                        } else {
                           enemy.y -= roll == 6?3:1;
                        }
                     } else if(this.player.y > enemy.y && enemy.y < this.screenHeight - enemy.height + 10) {
                        if(enemy.type != 5) {
                           enemy.y += 2;
                        } else {
                           enemy.y += roll == 6?3:1;
                        }
                     }
                  }
               } else if(enemy.action != 0) {
                  // A recoiling enemy drifts 1 px per frame against its facing for its 3 frames.
                  if(enemy.action == 4) {
                     if(enemy.facing == 0) {
                        ++enemy.x;
                     } else {
                        --enemy.x;
                     }
                  } else if(enemy.action == 1) {
                     // An enemy attack can land only while actionTimer is 8 or 4, giving two
                     // chances per 9-frame attack. It also needs to be within 40 px, the player not
                     // transforming or invincible, and the same overlap and player-facing test as
                     // the player's hit.
                     if(Math.abs(enemy.y - this.player.y) < 40 && Math.abs(enemy.x - this.player.x) < 40 && this.player.action != 9 && this.player.invincibleTimer <= 0 && (enemy.actionTimer == 4 || enemy.actionTimer == 8) && enemy.x < this.player.x + this.player.width && enemy.x + enemy.width > this.player.x && enemy.y < this.player.y + this.player.height && enemy.y + enemy.height > this.player.y && (this.player.facing == 1 && enemy.x >= this.player.x || this.player.facing == 0 && enemy.x <= this.player.x)) {
                        // An enemy hit puts the player in 6 frames of recoil. Health at 0 or below
                        // starts the 10-frame dying pose instead. No invincibility is given, so a
                        // later strike frame can hit again.
                        this.player.health -= enemy.damage;
                        this.player.action = 4;
                        this.player.actionTimer = 6;
                        if(this.player.health <= 0) {
                           this.player.action = 7;
                           this.player.actionTimer = 10;
                        }
                     }
                  } else if(enemy.action == 6) {
                     // Knockback starts knockbackSpeed at -6 and raises it by 1 over the 14 frames
                     // with actionTimer 19..6. That adds -6..+7 to y, landing 7 px lower, while the
                     // enemy drifts 1 px per frame against its facing.
                     if(enemy.actionTimer > 5) {
                        enemy.y += enemy.knockbackSpeed;
                        ++enemy.knockbackSpeed;
                        if(enemy.facing == 1) {
                           --enemy.x;
                        } else {
                           ++enemy.x;
                        }
                     }
                  } else if(enemy.action == 7) {
                  }
               }

               // The timer is decremented only on this branch, so the value 0 is handled once, by
               // the branch above, which sets the next action's timer.
               --enemy.actionTimer;
            }
         }
      }

      // combo counts consecutive frames with player.hitLanded set and resets on the first clear
      // frame. Chaining light hits inside the 3-frame window lets it reach 9, which turns the next
      // fire into a heavy attack.
      if(this.player.hitLanded) {
         ++this.player.combo;
      } else {
         this.player.combo = 0;
      }

   }

   /**
    * Each call spawns one enemy of the given type and uses up one of spawnsLeft.
    */
   private void spawnWave(int type, int count) {
      --this.spawnsLeft;
      this.spawnEnemy(type);
   }

   private PlayerData spawnEnemy(int type) {
      for(int i = 0; i < this.enemies.length; ++i) {
         if(this.enemies[i].type == 0) {
            // (nextInt() >>> 1) % 2 is 0 or 1, so x is -50 or screenWidth: just off the left edge
            // or the right edge. On a 128 px screen that is -50 or 128.
            this.enemies[i].x = -50 + (this.random.nextInt() >>> 1) % 2 * (this.screenWidth + 50);
            // y falls in screenHeight - 72 .. screenHeight - 1. For a 208 px screen that is
            // 136..207, always a row paint scans.
            this.enemies[i].y = (this.random.nextInt() >>> 1) % 72 + this.screenHeight - 72;
            this.enemies[i].type = type;
            // New enemies start walking, and their actionTimer is left as the slot held it. A
            // timer of 0 makes updateEnemies roll a fresh action on the first frame.
            this.enemies[i].action = 2;
            this.enemies[i].facing = 0;
            // health and maxHealth start equal: maxHealth is the full health used by the HUD bar
            // and the boss banner. Only types 1, 3 and 5 set width and height here.
            if(this.enemies[i].type == 1) {
               this.enemies[i].health = 40;
               this.enemies[i].maxHealth = 40;
               this.enemies[i].damage = 10;
               this.enemies[i].playerName = "";
               this.enemies[i].width = 42;
               this.enemies[i].height = 25;
            } else if(this.enemies[i].type == 2) {
               this.enemies[i].health = 60;
               this.enemies[i].maxHealth = 60;
               this.enemies[i].damage = 12;
               this.enemies[i].playerName = "";
            } else if(this.enemies[i].type == 3) {
               this.enemies[i].health = 70;
               this.enemies[i].maxHealth = 70;
               this.enemies[i].damage = 13;
               this.enemies[i].playerName = "";
               this.enemies[i].width = 32;
               this.enemies[i].height = 21;
            } else if(this.enemies[i].type == 4) {
               this.enemies[i].health = 50;
               this.enemies[i].maxHealth = 50;
               this.enemies[i].damage = 8;
               this.enemies[i].playerName = "";
            } else if(this.enemies[i].type == 5) {
               this.enemies[i].health = 300;
               this.enemies[i].maxHealth = 300;
               this.enemies[i].damage = 14;
               this.enemies[i].playerName = "";
               this.enemies[i].width = 22;
               this.enemies[i].height = 17;
            }

            return this.enemies[i];
         }
      }

      // If all ten slots are in use, nothing spawns and null is returned. spawnWave ignores the
      // result.
      return null;
   }

   /**
    * The config object is replaced, so every player field goes back to GameConfig's own values.
    * damage then rises by the level number, and the player gets 40 invincibility frames.
    */
   private void respawnPlayer() {
      if(this.player.lives > 0) {
         --this.player.lives;
         this.player = new GameConfig();
         this.player.damage += this.level;
         this.player.invincibleTimer = 40;
      } else {
         this.state = 3;
         this.loseCountdown = 100;
      }

   }

   private static void drawImageDirect(Graphics graphics, Image image, int x, int y, int anchor, int mirrored) {
      // 8192 flips the image horizontally
      if(mirrored != 0) {
         mirrored = 8192;
      }

      // Nokia DirectGraphics takes the flip as its extra manipulation argument. Unmirrored sprites
      // go through the plain Graphics.drawImage instead.
      DirectUtils.getDirectGraphics(graphics).drawImage(image, x, y, anchor, mirrored);
   }

   /**
    * Frees the level-1 tiles, the background and the type-1 sprites (slots 0–6) and requests
    * collection. loadStage2 then allocates without the old images still referenced.
    */
   private void unloadStage1() {
      for(int i = 0; i < this.tileImages.length; ++i) {
         this.tileImages[i] = null;
      }

      this.backgroundImage = null;

      for(int i = 0; i < this.monsterImages.length / 5; ++i) {
         this.monsterImages[i] = null;
      }

      System.gc();
   }

   /**
    * Loads the level-2 tiles and background. The type-3 sprites in slots 14–20 stay loaded from
    * the constructor.
    */
   private void loadStage2() {
      try {
         for(int i = 0; i < this.tileImages.length; ++i) {
            this.tileImages[i] = Image.createImage("/t2" + i + ".png");
         }

         this.backgroundImage = Image.createImage("/back2.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Clears the tiles, the background and slots 0–6 and requests collection before loadStage3
    * loads.
    */
   private void unloadStage2() {
      for(int i = 0; i < this.tileImages.length; ++i) {
         this.tileImages[i] = null;
      }

      this.backgroundImage = null;

      for(int i = 0; i < this.monsterImages.length / 5; ++i) {
         this.monsterImages[i] = null;
      }

      System.gc();
   }

   /**
    * Besides the level-3 tiles and background, loads e1..e7 into slots 28–34, the block for type 5
    * that spawnTypes3 names at its last stop.
    */
   private void loadStage3() {
      try {
         for(int i = 0; i < this.tileImages.length; ++i) {
            this.tileImages[i] = Image.createImage("/t3" + i + ".png");
         }

         this.backgroundImage = Image.createImage("/back3.png");

         for(int i = 0; i < this.monsterImages.length / 5; ++i) {
            this.monsterImages[i + 28] = Image.createImage("/e" + (i + 1) + ".png");
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns the shared canvas to the start of level 1. It frees the boss sprites, reloads the
    * level-1 tiles and background, and reloads each type-1 sprite only where its slot is null. The
    * existing player object is edited rather than replaced, and each field is reset explicitly.
    */
   private void resetGame() {
      for(int i = 0; i < this.monsterImages.length / 5; ++i) {
         this.monsterImages[i + 28] = null;
      }

      try {
         for(int i = 0; i < this.tileImages.length; ++i) {
            this.tileImages[i] = Image.createImage("/t1" + i + ".png");
         }

         this.backgroundImage = Image.createImage("/back1.png");

         for(int i = 0; i < this.monsterImages.length / 5; ++i) {
            if(this.monsterImages[i] == null) {
               this.monsterImages[i] = Image.createImage("/c" + (i + 1) + ".png");
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.state = 0;
      this.level = 1;
      this.map = new TileMap(this.level + ".map");
      this.player.facing = 1;
      this.player.x = 0;
      // Baseline 92 places the player among the tile rows that start at y 56. The 40 invincibility
      // frames cover the start of the new game.
      this.player.y = 92;
      this.player.health = 100;
      this.player.lives = 2;
      this.player.damage = 5;
      this.player.width = 25;
      this.player.height = 22;
      this.player.action = 0;
      this.player.invincibleTimer = 40;
      this.loseCountdown = 0;
      this.winCountdown = 0;
      this.levelEndCountdown = 0;
      this.rightSoftKeyPressed = false;
      this.paused = false;

      // Every enemy slot is freed (type 0) and moved off screen at -100, so paint and
      // updateEnemies skip it until spawnEnemy reuses it.
      for(int i = 0; i < this.enemies.length; ++i) {
         this.enemies[i].actionTimer = 0;
         this.enemies[i].x = -100;
         this.enemies[i].y = -100;
         this.enemies[i].health = 0;
         this.enemies[i].action = 7;
         this.enemies[i].type = 0;
      }

      // With no pending wave, updateEnemies lets scrolling resume on the first play frame.
      this.pendingSpawns = 0;
      this.corpseCount = 0;
      this.player.form = 0;
   }
}
