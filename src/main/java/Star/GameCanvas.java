/*
 * Runs a vertical-scrolling shooter on a play area of at most 128×128, centred inside larger
 * screens. The run method drives it: it shows splash and loading screens, reads or creates a small
 * record store holding the high score, loads 73 sprite images, then loops once per frame, turning
 * the latched key into mode changes and calling DrawLoop. DrawLoop hands a drawstate number to
 * paint and waits until paint resets it to -1, so each frame's game logic and its drawing both
 * happen inside paint. Almost all state is static and shared: the key handlers write preKey and
 * Press, paint writes nextMode, and run applies nextMode at the top of the next frame.
 */
package Star;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 游戏画面类
 * 游戏的核心。实现了游戏的绘画显示和运行控制
 *
 */
final class GameCanvas extends FullCanvas implements Runnable {

    /**
     * 显示屏幕宽度
     */
    private int W_WIDTH;

    /**
     * 显示屏幕高度
     */
    private int W_HEIGHT;

    /**
     * 边线宽度
     */
    private int B_WIDTH;

    /**
     * 边线高度
     */
    private int B_HEIGHT;

    /**
     * 16方向的正弦表（乘以10）
     *
     */
    private static final int[] dirSin = { -10, -9, -7, -4, 0, 4, 7, 9, 10, 9, 7, 4, 0, -4, -7, -9 };

    /**
     * 16方向的余弦表（乘以10）
     *
     */
    private static final int[] dirCos = { 0, 4, 7, 9, 10, 9, 7, 4, 0, -4, -7, -9, -10, -9, -7, -4 };
    /**
     * Vertical centre of the player's plane. Its sprite is drawn with its top at 100, and shots,
     * lock-on lasers, collisions and enemy type 2's turnaround all use 108 as the plane's y.
     */
    private static final int FT_Y = 108;

    /**
     * 敌人出生表，敌人的出现坐标(竖)与敌人类型
     */
    private static byte[] spawnTable;

    /**
     * 敌人出生表，敌人的出现坐标(竖)与地形数据的对应行数（可以回环读取）。
     */
    private static byte[] rowIndex;

    /**
     * 地图数据
     */
    private static byte[][] tileRows;

    /**
     * 参数：随机数发生器使用。
     */
    private static Random rng = new Random(); // RND

    /**
     * 图片
     * 显示的基本所有图片都在这了。
     */
    private static Image[] sprites = new Image[73];

    /**
     * 参数：画面状态（下一个）
     */
    private static int nextMode = 1;

    /**
     * 参数：现在的画面状态
     */
    private static int mode;

    /**
     * 参数：关卡
     */
    private static int stage;

    /**
     * 参数：最高得分
     */
    private static int highScore;

    /**
     * 参数：游戏暂停标识
     * true:暂停
     * false:运行
     */
    private static boolean paused;

    /**
     * 参数：自动射击标识
     * true:打开
     * false:关闭
     */
    private static boolean autoFire;

    /**
     * 攻击计时器
     */
    private static int baltime;

    /**
     * 参数：显示是否结束游戏
     * true:显示
     * false:不显示
     */
    private static boolean ending;

    /**
     * 参数：背景星群坐标X
     */
    private static int[] starX = new int[5];

    /**
     * 参数：背景星群坐标Y
     */
    private static int[] starY = new int[5];

    /**
     * True when the screen is wider than 128. paint then fills side bars of width B_WIDTH and
     * draws a frame around the play area.
     */
    static boolean overW;

    /**
     * True when the screen is taller than 128. paint then fills top and bottom bars of height
     * B_HEIGHT.
     */
    static boolean overH;

    /**
     * 字体
     */
    static Font font;
    /**
     * Height of the chosen font. The help and about screens space their text fontheight + 2 apart.
     */
    static int fontheight;
    static int fontwidthz;
    /**
     * Width of 'H', used as the digit width when the score is right-aligned.
     */
    static int fontwidthh;
    /**
     * Bitmask of keys held down, kept by keyPressed and keyReleased: 1 left, 2 right, 4 up, 8 the
     * 0 key, 16 the 1 key, 32 the 2 key. paint tests 0x11 and 0x22, so the 1 and 2 keys steer like
     * left and right.
     */
    static int preKey = 0;
    static int softKey = 0;

    /**
     * 显示区域确定
     * 画面显示区域宽高，除去边线部分！
     */
    static int DispW;
    /**
     * Play-area size after clamping to 128. Game coordinates run from 0 to these values; B_WIDTH
     * and B_HEIGHT are added only when drawing.
     */
    static int DispH;
    /**
     * The two soft-key commands made by setSoftLabel. Index 0 holds a CANCEL command of priority 0
     * and index 1 an OK command of priority 1, and commandAction tells them apart by priority.
     */
    static javax.microedition.lcdui.Command[] cmd = { null, null };
    /**
     * Screen that the next paint call draws: 0 game frame, 1 help, 2 menu, 3 pause, 4 error, 5
     * quit prompt, 6 to 8 splash images, 9 loading, 10 about. -1 means no frame is pending; paint
     * sets it back to -1 when done, which is what DrawLoop waits for.
     */
    static int drawstate = -1;
    static int PreKey = 0;
    /**
     * Key taken for the current frame by run; 0x8000 means none. Screens that ignore keys for a
     * while keep resetting it to 0x8000, so an early press cannot skip them.
     */
    static int PressKey = 0x8000;
    /**
     * Most recent key reported by keyPressed. run moves it into PressKey and clears it at the top
     * of each loop, so a frame sees only the last press made before it.
     */
    static int Press = 0x8000;
    /**
     * Time at which the previous DrawLoop call finished, used to pad frames to 125 ms.
     */
    static long DrawLoopTime = 0;
    /**
     * Set by the menu's exit item or by commandAction. It ends the main loop in run.
     */
    static boolean Done = false;
    /**
     * Counter kept in record 2 of the record store; run reads it and writes it back plus one on
     * each start.
     */
    static int lastdownload = 0;
    /**
     * Shared scratch counters reused by the sections of paint and by run.
     */
    static int i, j;
    /**
     * Scratch value for slot searches, tile codes and random rolls. In the boss code it also
     * carries an offset from the state logic to the boss drawing of the same frame.
     */
    static int ck = 0;
    /**
     * Scratch pair: terrain offset while tiles are drawn, decoded spawn type and column, explosion
     * position, and squared distances while homing shots steer.
     */
    static int offX, offY;
    /**
     * Source of the leading zeros that pad the score to seven characters.
     */
    static char[] scoreDigits = { '0', '0', '0', '0', '0', '0' };
    static String str;
    /**
     * tick counts frames up to 999 and is reset to 0 whenever run applies nextMode. bossHP is 99
     * as a marker while a stage's boss has not yet appeared, then the boss's hit points. A real
     * boss HP is 30 + 10×stage, which ends in 0 and so never equals 99.
     */
    static int score = 0, life = 0, tick = 0, bossHP = 0, soundID = 0;
    /**
     * ftX is the plane's horizontal centre. ftY is not a screen position: it is the scroll
     * counter, which falls by 4 each frame and selects terrain rows and spawn entries.
     */
    static int ftX = 0, ftY = 0; // 飞机X、Y坐标
    /**
     * Up to eight player shots; a slot is free when its balY is 0 or less.
     */
    static int[] balX = new int[8], balY = new int[8]; // 飞机的子弹X、Y坐标
    /**
     * Four lock-on lasers, each a five-point trail whose index 0 is the head.
     */
    static int[][] homX = new int[4][5], homY = new int[4][5]; // 导向子弹数组
    /**
     * homD is each laser's state: -1 free; 20, 21 and 22 lock-on frames while 0 is held; 0 to 15
     * flying in that direction; -10 to -2 fading and counting up to -1. homTG is the enemy slot it
     * is locked onto.
     */
    static int[] homD = new int[4], homTG = new int[4]; // homD：弹方向；homTG：约束点
    /**
     * Enemy slots: 0 to 6 for air enemies, with the boss in slot 0, and 7 to 9 for ground enemies
     * that scroll with the terrain. tekiK is 0 when free, positive for the enemy type, and
     * negative while an explosion counts up to 0. tekiS covers slots 0 to 6.
     */
    static int[] tekiX = new int[10], tekiY = new int[10], tekiK = new int[10], tekiS = new int[7]; // 敌机X、Y、类型、状态S
    /**
     * Up to eight enemy bullets, free when balTY is 0 or less. balTD indexes the direction tables.
     */
    static int[] balTX = new int[8], balTY = new int[8], balTD = new int[8]; // 敌子弹X、Y、方向
    /**
     * The single enemy homing missile: a five-point trail plus homTD, its direction, which is -1
     * when no missile is in flight.
     */
    static int[] homTX = new int[5], homTY = new int[5];
    static int homTD = 0; // 追尾型X、Y、方向

    /**
     * Splash and loading-screen images, loaded in the constructor and set to null once the sprites
     * are loaded.
     */
    Image cmcc;
    Image magus;
    Image magus2;
    Image mbox;
    Image logo;
    Image bg1;
    Image bg2;
    Image bg3;

    /**
     * Start time for each one-second splash screen and, later, the base for the menu arrow
     * animation.
     */
    private long waitTime;
    /**
     * Loading progress from 0 to 40. The bar is 20 + 2×load_count pixels wide, so 40 fills the
     * 100-pixel frame.
     */
    private int load_count = 0;
    /**
     * Labels for start, help, about and exit, indexed by selectmenu.
     */
    private final String[] menu_str = { "开  始", "帮  助", "关  于", "退  出" };
    private int selectmenu = 0;
    /**
     * Set while the canvas is hidden; DrawLoop then sleeps an extra 100 ms per frame.
     */
    private boolean hidden = false;

    /**
     * 构造函数。
     */
    GameCanvas() {
        // Picks the largest monospace font whose wide glyph is at most 12 px wide and whose height
        // is at most 14. The small font is used as the last step without being tested.
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        if (font.charWidth('全') > 12 || font.getHeight() > 14) {
            font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            if (font.charWidth('全') > 12 || font.getHeight() > 14) {
                font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            }
        }

        fontheight = font.getHeight();
        fontwidthz = font.charWidth('全');
        fontwidthh = font.charWidth('H');

        // A screen larger than 128 in either direction gets a centred 128-pixel play area. For a
        // 176-pixel-wide screen DispW becomes 128 and B_WIDTH (176 − 128) / 2 = 24.
        DispW = getWidth();
        DispH = getHeight();

        W_WIDTH = DispW;

        if (DispW > 128) {
            DispW = 128;
            B_WIDTH = (W_WIDTH - DispW) / 2;
            overW = true;
        } else {
            B_WIDTH = 0;
            overW = false;
        }

        W_HEIGHT = DispH;
        if (DispH > 128) {
            DispH = 128;
            B_HEIGHT = (W_HEIGHT - DispH) / 2;
            overH = true;
        } else {
            B_HEIGHT = 0;
            overH = false;
        }

        // A failed load leaves that image and the ones after it null, and no error is reported.
        try {
            cmcc = Image.createImage("/cmcc.png");
            magus = Image.createImage("/magus.png");
            magus2 = Image.createImage("/magus2.png");
            mbox = Image.createImage("/mbox.png");
            logo = Image.createImage("/logo.png");
            bg1 = Image.createImage("/bg1.png");
            bg2 = Image.createImage("/bg2.png");
            bg3 = Image.createImage("/bg3.png");
        } catch (Exception e) {
        }
    }

    /**
     * Canvas类的描画实现相关函数
     * 程序主体方法
     *
     * @param g 画布
     * 
     */
    public void paint(Graphics g) {

        // Nothing is pending, so DrawLoop(-1) and system-requested repaints both end here without
        // drawing.
        if (drawstate == -1) {
            return;
        }

        g.setFont(font);

        // One whole game frame: every object's logic is advanced here as well as drawn, so game
        // speed follows the frame pace that DrawLoop sets.
        if (drawstate == 0) {

            // Background colour by stage%5: 0 and 1 black, 2 blue, 3 dark grey, 4 a red pulse. For
            // the pulse, tick 7 gives i = 7, folded to 10 − 7 = 3, so red is 150.
            if (stage % 5 <= 1) {
                g.setColor(0, 0, 0);
            } else if (stage % 5 == 2) {
                g.setColor(0, 60, 220);
            } else if (stage % 5 == 3) {
                g.setColor(50, 50, 50);
            } else {
                i = tick % 10;
                if (i > 5)
                    i = 10 - i;
                g.setColor(i * 50, 0, 0);
            }
            g.fillRect(B_WIDTH + 0, B_HEIGHT + 0, DispW, DispH);

            // 音乐
            if (soundID < 4) {
                if (soundID == 0) {
                }
                soundID++;
            }

            // 处理飞机
            if (mode == 0) {
                // 移动
                if ((preKey & 0x11) != 0 && ftX > 8) {
                    // The plane moves 4 px a frame. Ground enemies in slots 7 to 9 shift 1 px the
                    // other way, matching the terrain offset (DispW/2 − ftX)/4, which changes by 1
                    // for every 4 px the plane moves.
                    ftX -= 4;
                    i = 9;
                    while (i >= 7) {
                        tekiX[i]++;
                        i--;
                    }
                } else if ((preKey & 0x22) != 0 && ftX < DispW - 8) {
                    ftX += 4;
                    i = 9;
                    while (i >= 7) {
                        tekiX[i]--;
                        i--;
                    }
                }
                // 导向子弹
                if ((preKey & 8) != 0) {
                    // While 0 is held, each live enemy within 18 px of the plane horizontally gets
                    // a lock unless a locking or flying laser already targets that slot. The inner
                    // search runs i down from 3; if it falls through to -1, the first free laser
                    // (homD -1) takes the target and starts the lock display at 20. With all four
                    // lasers busy, no more locks are made.
                    j = 9;
                    while (j >= 0) {
                        if (tekiK[j] > 0) {
                            if (Math.abs(ftX - tekiX[j]) <= 18) {
                                i = 3;
                                while (true) {
                                    if (i < 0) {
                                        i = 3;
                                        while (i >= 0) {
                                            if (homD[i] == -1) {
                                                homTG[i] = j;
                                                homD[i] = 20;
                                                break;
                                            }
                                            i--;
                                        }
                                        break;
                                    }
                                    if (homD[i] >= 0) {
                                        if (homTG[i] == j) {
                                            break;
                                        }
                                    }
                                    i--;
                                }
                            }
                        }
                        j--;
                    }
                } else {
                    // Once 0 is released, each fully locked laser (state 22) launches. Even slots
                    // head in direction 5, right and slightly down; odd slots in 11, left and
                    // slightly down. The whole trail starts at the plane, two pixels lower for
                    // slots 2 and 3.
                    i = 3;
                    while (i >= 0) {
                        if (homD[i] == 22) {
                            homD[i] = 5 + (i % 2) * 6;
                            j = 4;
                            while (j >= 0) {
                                homX[i][j] = ftX;
                                homY[i][j] = FT_Y + (i / 2) * 2;
                                j--;
                            }
                        }
                        i--;
                    }
                }
                // 一般子弹
                if (autoFire) {
                    // Auto-fire starts a shot on every third count of baltime, in the
                    // highest-numbered free slot; if all eight shots are in flight, that turn
                    // passes.
                    if (baltime % 3 == 0) {
                        i = 7;
                        while (i >= 0) {
                            if (balY[i] <= 0) {
                                balX[i] = ftX;
                                balY[i] = FT_Y;
                                break;
                            }
                            i--;
                        }
                    }
                    baltime++;
                }
            }
            // Stars appear on stage%5 0 to 2. One random number from 0 to 399 is drawn per frame;
            // a free star takes it as its x only if it is below DispW, and i is then set to DispW,
            // so at most one star starts per frame, with chance 128/400 on a 128-wide area.
            if (stage % 5 <= 2) {
                // 背景闪烁星星
                g.setColor(0xffffff);
                i = (rng.nextInt() >>> 1) % 400;
                j = 4;
                while (j >= 0) {
                    if (starY[j] > 0) {
                        // Stars stand still during the continue prompt (mode 5). Otherwise they
                        // fall 4 px a frame, or 8 on stage%5 0 and 1.
                        if (mode != 5) {
                            starY[j] += 4;
                            if (stage % 5 <= 1) {
                                starY[j] += 4;
                            }
                            if (mode == 2) {
                                starY[j] += 8;
                            }
                        }
                        g.fillRect(starX[j], starY[j], 1, 1);
                        if (starY[j] > DispH) {
                            starY[j] = 0;
                        }
                    } else if (i < DispW) {
                        starX[j] = i;
                        starY[j] = 1;
                        i = DispW;
                    }
                    j--;
                }
            }
            // 画面滚动
            ftY -= 4;
            if (ftY <= -32) {
                ftY += 160;
                if (bossHP == 99) {
                    bossHP = 30 + stage * 10;
                    tekiX[0] = DispW / 2;
                    tekiY[0] = -30;
                    tekiK[0] = 100 + (stage % 5);
                    tekiS[0] = 0;
                }
            }

            // The terrain is 10 tiles of 16 px, 160 px wide. It is centred with (160 − DispW)/2
            // hidden on each side and shifted by a quarter of the plane's distance from the
            // middle. With DispW 128 and ftX 64, offX = 0 − 16 = −16.
            offX = (DispW / 2 - ftX) / 4 - (160 - DispW) / 2;
            // offY is the scroll within one tile. Screen row j reads map row (ftY + 56)/16 + j −
            // 10, and negative results wrap by 10. At stage start ftY is rowIndex.length×16 − 32,
            // so the bottom screen row (j = 8) reads index rowIndex.length − 1, the last entry.
            offY = -(ftY - 104 + 160) % 16;
            j = 8;
            while (j >= 0) {
                i = 9;
                while (i >= 0) {
                    ck = ((ftY - 104 + 160) / 16 + j) - 10;
                    if (ck < 0)
                        ck += 10;
                    // Tile code 0 is empty. Any other code c draws sprites[c + 6], and tiles
                    // wholly outside the play width are skipped.
                    ck = tileRows[rowIndex[ck]][i];
                    if (ck != 0) {
                        if (-16 < offX + i * 16 && offX + i * 16 < DispW) {
                            g.drawImage(sprites[(ck + 7) - 1], B_WIDTH + offX + i * 16, B_HEIGHT + (offY + j * 16),
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    i--;
                }
                j--;
            }

            // 敌机
            i = 9;
            // Slots are handled from 9 down to 0. Ground slots move down 4 px a frame with the
            // terrain and are freed 8 px below the play area; their bodies never collide with the
            // plane. Air slots, the boss included, end the plane's life when their centre comes
            // within 11 px of it (121 is 11 squared).
            while (i >= 0) {
                if (tekiK[i] > 0) {
                    if (i >= 7) {
                        tekiY[i] += 4;
                        if (tekiY[i] > DispH + 8) {
                            tekiK[i] = 0;
                        }
                    } else if (mode == 0) {
                        if (distSq(ftX, FT_Y, tekiX[i], tekiY[i]) <= 121) {
                            nextMode = 3;
                        }
                    }
                    // Type 1 sweeps 4 px a frame between x 8 and DispW − 8. At each edge it sets y
                    // one past a multiple of 20, and the y%20 test then adds 1 px a frame until
                    // the next multiple, so it drops 20 px per pass. Starting from −8, it first
                    // creeps down to 0.
                    if (tekiK[i] == 1) {
                        if (tekiS[i] == 0) {
                            tekiX[i] += 4;
                            if (tekiX[i] >= DispW - 8) {
                                tekiY[i]++;
                                tekiS[i] = 1;
                            }
                        } else {
                            tekiX[i] -= 4;
                            if (tekiX[i] < 8) {
                                tekiY[i]++;
                                tekiS[i] = 0;
                            }
                        }
                        if (tekiY[i] % 20 != 0)
                            tekiY[i]++;
                        if (tekiY[i] >= (DispH + 8))
                            tekiK[i] = 0;
                        g.drawImage(sprites[60], B_WIDTH + (tekiX[i] - 8), B_HEIGHT + (tekiY[i] - 8),
                                Graphics.LEFT | Graphics.TOP);
                    } else if (tekiK[i] == 2) { // 大炮类
                        // Type 2 falls 6 px a frame until it reaches the plane's row. It then
                        // climbs 4 px a frame, drifting 1 px right if it turned at or left of the
                        // centre (state 1) and 1 px left otherwise (state 2).
                        if (tekiS[i] == 0) {
                            tekiY[i] += 6;
                            if (tekiY[i] >= FT_Y) {
                                tekiS[i] = 1;
                                if (tekiX[i] > DispW / 2)
                                    tekiS[i] = 2;
                            }
                        } else {
                            tekiY[i] -= 4;
                            if (tekiS[i] == 1)
                                tekiX[i]++;
                            else
                                tekiX[i]--;
                            if (tekiY[i] < -8)
                                tekiK[i] = 0;
                        }
                        g.drawImage(sprites[65], B_WIDTH + (tekiX[i] - 8), B_HEIGHT + (tekiY[i] - 8),
                                Graphics.LEFT | Graphics.TOP);
                    } else if (tekiK[i] == 3) { // 高速类
                        // Type 3 enters at y 40 from the left (state 0) or the right (state 1). It
                        // moves 2 px sideways until it has passed the plane's x, then dives 3 px a
                        // frame (state 2).
                        if (tekiS[i] == 0) {
                            tekiX[i] += 2;
                            if (ftX <= tekiX[i])
                                tekiS[i] = 2;
                        } else if (tekiS[i] == 1) {
                            tekiX[i] -= 2;
                            if (ftX >= tekiX[i])
                                tekiS[i] = 2;
                        } else {
                            tekiY[i] += 3;
                            if (tekiY[i] >= (DispH + 8))
                                tekiK[i] = 0;
                        }
                        g.drawImage(sprites[61], B_WIDTH + (tekiX[i] - 8), B_HEIGHT + (tekiY[i] - 8),
                                Graphics.LEFT | Graphics.TOP);
                    } else if (tekiK[i] == 4) { // 向上类
                        // Type 4 starts below the play area and climbs 1 px a frame, speeding up
                        // to 6 px once it is above y 60.
                        tekiY[i]--;
                        if (tekiY[i] < 60)
                            tekiY[i] -= 5;
                        if (tekiY[i] < -8)
                            tekiK[i] = 0;
                        g.drawImage(sprites[61], B_WIDTH + (tekiX[i] - 8), B_HEIGHT + (tekiY[i] - 8),
                                Graphics.LEFT | Graphics.TOP);
                    } else if (tekiK[i] == 5) { // 流星类
                        // Type 5 falls 5 px a frame. Boss type 101 scatters these.
                        tekiY[i] += 5;
                        if (tekiY[i] >= (DispH + 8))
                            tekiK[i] = 0;
                        g.drawImage(sprites[62], B_WIDTH + (tekiX[i] - 8), B_HEIGHT + (tekiY[i] - 8),
                                Graphics.LEFT | Graphics.TOP);
                    } else if (tekiK[i] <= 7) {
                        // Types 6 and 7 share one sprite. Type 7 also drifts 1 px toward the plane
                        // whenever it is more than 5 px off to one side.
                        if (tekiK[i] == 7) { // Follower
                            if (tekiX[i] < (ftX - 5))
                                tekiX[i]++;
                            if ((ftX + 5) < tekiX[i])
                                tekiX[i]--;
                        }
                        g.drawImage(sprites[63], B_WIDTH + (tekiX[i] - 8), B_HEIGHT + (tekiY[i] - 8),
                                Graphics.LEFT | Graphics.TOP);
                    } else if (tekiK[i] == 8) { // Missile Carrier
                        // Type 8 only draws here; as a ground type it moves with the terrain
                        // above, and a laser kill of it earns extra score.
                        g.drawImage(sprites[64], B_WIDTH + (tekiX[i] - 8), B_HEIGHT + (tekiY[i] - 8),
                                Graphics.LEFT | Graphics.TOP);
                    } else {
                        // S = 0:进入画面
                        // S = 1-19:通常
                        // S = 30-39:等待
                        // S = 40-49:追尾弹
                        // S = 50-79:激光（65起发射）
                        // S = 80-89:恢复
                        if (tekiS[i] == 0) {
                            // The boss enters from y −30 at 3 px a frame and switches to its
                            // normal state once it is below y 25. ck = 0 keeps type 103's side
                            // pieces closed.
                            tekiY[i] += 3;
                            if (tekiY[i] > 25)
                                tekiS[i] = 1;
                            ck = 0;
                        } else if (tekiS[i] < 20) {
                            // A roll from 0 to 99 drives the random state changes, so a test such
                            // as ck < 5 succeeds with chance 5 in 100 per frame.
                            ck = (rng.nextInt() >>> 1) % 100;
                            if (tekiK[i] == 100) { // BossA
                                // Type 100 follows the plane's x by 1 px a frame and starts its
                                // laser (state 50) with chance 5%.
                                if (tekiX[i] < ftX)
                                    tekiX[i]++;
                                if (tekiX[i] > ftX)
                                    tekiX[i]--;
                                if (ck < 5)
                                    tekiS[i] = 50;
                            } else if (tekiK[i] == 102) { // BossC
                                // Type 102 circles with radius 20 around (DispW/2, 35), using
                                // states 1 to 16 as the direction index. After a full turn it
                                // launches missiles (state 40) with chance 33%. It also fires
                                // every frame from bullet slots 4 down to 0, in a direction from 5
                                // to 11 chosen by ck%7.
                                tekiX[i] = DispW / 2 + dirCos[tekiS[i] - 1] * 2;
                                tekiY[i] = (35 + dirSin[tekiS[i] - 1] * 2);
                                tekiS[i]++;
                                if (tekiS[i] > 16) {
                                    tekiS[i] = 1;
                                    if (ck < 33)
                                        tekiS[i] = 40;
                                }
                                j = 4;
                                while (j >= 0) {
                                    if (balTY[j] <= 0) {
                                        balTX[j] = tekiX[i];
                                        balTY[j] = tekiY[i];
                                        balTD[j] = 5 + (ck % 7);
                                        break;
                                    }
                                    j--;
                                }
                            } else {
                                // Types 101, 103 and 104 sweep 1 px a frame between x 30 and DispW
                                // − 30, with state 1 moving left and state 2 moving right.
                                if (tekiS[i] == 1) {
                                    tekiX[i]--;
                                    if (tekiX[i] < 30)
                                        tekiS[i] = 2;
                                } else {
                                    tekiX[i]++;
                                    if (tekiX[i] > (DispW - 30))
                                        tekiS[i] = 1;
                                }
                                if (tekiK[i] == 103) { // BossB
                                    // Type 103 fires straight down (direction 8) every frame,
                                    // alternating 8 px left and right of centre by tick parity,
                                    // and opens up for missiles (state 30) with chance 5%.
                                    j = 7;
                                    while (j >= 0) {
                                        if (balTY[j] <= 0) {
                                            balTX[j] = tekiX[i] - 8 + 16 * (tick % 2);
                                            balTY[j] = tekiY[i];
                                            balTD[j] = 8;
                                            break;
                                        }
                                        j--;
                                    }
                                    if (ck < 5)
                                        tekiS[i] = 30;
                                    // Resetting ck keeps type 103's side pieces drawn closed while
                                    // it is in its normal state.
                                    ck = 0;
                                } else if (tekiK[i] == 104) { // BossD
                                    // Type 104 goes to missiles with chance 10% and to the laser
                                    // with chance 3%; the second test overrides the first.
                                    if (ck < 10)
                                        tekiS[i] = 40;
                                    if (ck < 3)
                                        tekiS[i] = 50;
                                }
                            }
                        } else if (tekiS[i] < 40) {
                            // States 30 to 39 count up while ck runs from 0 to 9, spreading type
                            // 103's side pieces outward over ten frames before the missile state
                            // at 40.
                            ck = tekiS[i] - 30;
                            tekiS[i]++;
                        } else if (tekiS[i] < 50) {
                            // A missile is launched only when none is in flight. Each launch puts
                            // the whole trail at the boss, 8 px higher for states 42 and 43, and
                            // starts it in direction 4 (right) or 12 (left) by state parity. After
                            // four launches (state 44) the boss returns to state 1, or type 103
                            // goes on to the laser at 60.
                            ck = 10;
                            if (homTD < 0) {
                                j = 4;
                                while (j >= 0) {
                                    homTX[j] = tekiX[i];
                                    homTY[j] = tekiY[i] - (tekiS[i] / 2) % 2 * 8;
                                    j--;
                                }
                                homTD = 4 + tekiS[i] % 2 * 8;
                                tekiS[i]++;
                                if (tekiS[i] >= 44) {
                                    tekiS[i] = 60;
                                    if (tekiK[i] != 103)
                                        tekiS[i] = 1;
                                }
                            }
                        } else if (tekiS[i] < 80) {
                            // From state 65 the laser shows a 2-px warning beam (ck 1); from 75 it
                            // widens to 12 px (ck 6), and only then does it kill, when the plane's
                            // centre is within 15 px of the boss's x. The beam runs from 15 px
                            // below the boss to the bottom. At state 80 each boss except 103
                            // returns to state 1, while 103 stays at 80 to close up.
                            tekiS[i]++;
                            if (tekiS[i] >= 65) {
                                ck = 1;
                                if (tekiS[i] >= 75) {
                                    ck = 6;
                                    if (tekiS[i] >= 80) {
                                        if (tekiK[i] != 103)
                                            tekiS[i] = 1;
                                    }
                                    if (mode == 0) {
                                        if (Math.abs(ftX - tekiX[i]) <= 15) {
                                            nextMode = 3;
                                        }
                                    }
                                }
                                g.setColor(0xffffff);
                                g.fillRect(B_WIDTH + (tekiX[i] - ck), B_HEIGHT + (tekiY[i] + 15), ck * 2, DispH);
                                g.setColor(0x00ffff);
                                g.drawLine(B_WIDTH + (tekiX[i] - ck), B_HEIGHT + (tekiY[i] + 15),
                                        B_WIDTH + (tekiX[i] - ck), B_HEIGHT + (DispH));
                                g.drawLine(B_WIDTH + (tekiX[i] + ck), B_HEIGHT + (tekiY[i] + 15),
                                        B_WIDTH + (tekiX[i] + ck), B_HEIGHT + (DispH));
                            }
                            // ck = 10 keeps type 103's side pieces fully open through its missile
                            // and laser states.
                            ck = 10;
                        } else {
                            // States 80 to 89 close type 103 again: ck runs from 10 down to 1,
                            // then the state returns to 1.
                            ck = 90 - tekiS[i];
                            tekiS[i]++;
                            if (tekiS[i] >= 90)
                                tekiS[i] = 1;
                        }
                        // Each boss is drawn from several sprites placed around its centre; type
                        // 103 spreads its side pieces by 2×ck.
                        if (tekiK[i] == 100) {
                            g.drawImage(sprites[67], B_WIDTH + (tekiX[i] - 18), B_HEIGHT + (tekiY[i] - 4),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[68], B_WIDTH + (tekiX[i] + 2), B_HEIGHT + (tekiY[i] - 4),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[66], B_WIDTH + (tekiX[i] - 10), B_HEIGHT + (tekiY[i] - 12),
                                    Graphics.LEFT | Graphics.TOP);
                        } else if (tekiK[i] == 101) {
                            // Type 101 fires a seven-bullet fan in directions 5 to 11 every 50
                            // ticks, taking bullet slots 0 to 6 whatever they hold. Each frame it
                            // also spawns a type 5 enemy at a random x, with chance DispW in
                            // DispW×20, that is 1 in 20, if an air slot is free.
                            if (tick % 50 == 0) {
                                j = 6;
                                while (j >= 0) {
                                    balTX[j] = tekiX[i];
                                    balTY[j] = tekiY[i];
                                    balTD[j] = 5 + j;
                                    j--;
                                }
                            }
                            j = (rng.nextInt() >>> 1) % (DispW * 20);
                            if (j < DispW) {
                                ck = 6;
                                while (ck >= 0) {
                                    if (tekiK[ck] == 0) {
                                        tekiK[ck] = 5;
                                        tekiX[ck] = j;
                                        tekiY[ck] = -8;
                                        tekiS[ck] = 0;
                                        break;
                                    }
                                    ck--;
                                }
                            }
                            g.drawImage(sprites[67], B_WIDTH + (tekiX[i] - 8 - 30), B_HEIGHT + (tekiY[i] - 40),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[68], B_WIDTH + (tekiX[i] - 8 + 30), B_HEIGHT + (tekiY[i] - 40),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[66], B_WIDTH + (tekiX[i] - 10), B_HEIGHT + (tekiY[i] - 22),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[66], B_WIDTH + (tekiX[i] - 10 - 18), B_HEIGHT + (tekiY[i] - 27),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[66], B_WIDTH + (tekiX[i] - 10 + 18), B_HEIGHT + (tekiY[i] - 27),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[21], B_WIDTH + (tekiX[i] - 8 - 8), B_HEIGHT + (tekiY[i] - 30),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[22], B_WIDTH + (tekiX[i] - 8 + 8), B_HEIGHT + (tekiY[i] - 30),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[60], B_WIDTH + (tekiX[i] - 8), B_HEIGHT + (tekiY[i] - 8),
                                    Graphics.LEFT | Graphics.TOP);
                        } else if (tekiK[i] == 102) {
                            g.drawImage(sprites[67], B_WIDTH + (tekiX[i] - 8 - 5), B_HEIGHT + (tekiY[i] - 32),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[68], B_WIDTH + (tekiX[i] - 8 + 5), B_HEIGHT + (tekiY[i] - 32),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[61], B_WIDTH + (tekiX[i] - 8 - 10), B_HEIGHT + (tekiY[i] - 2),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[61], B_WIDTH + (tekiX[i] - 8 + 10), B_HEIGHT + (tekiY[i] - 2),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[66], B_WIDTH + (tekiX[i] - 10), B_HEIGHT + (tekiY[i] - 14),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[60], B_WIDTH + (tekiX[i] - 8 - 16), B_HEIGHT + (tekiY[i] - 10),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[60], B_WIDTH + (tekiX[i] - 8 + 16), B_HEIGHT + (tekiY[i] - 10),
                                    Graphics.LEFT | Graphics.TOP);
                        } else if (tekiK[i] == 103) { // BossB
                            g.drawImage(sprites[67], B_WIDTH + (tekiX[i] - 8 - 4 - ck * 2), B_HEIGHT + (tekiY[i] - 24),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[68], B_WIDTH + (tekiX[i] - 8 + 4 + ck * 2), B_HEIGHT + (tekiY[i] - 24),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[69], B_WIDTH + (tekiX[i] - 8 - 10 - ck * 2), B_HEIGHT + (tekiY[i] - 4),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[70], B_WIDTH + (tekiX[i] - 8 + 10 + ck * 2), B_HEIGHT + (tekiY[i] - 4),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[21], B_WIDTH + (tekiX[i] - 8 - 8), B_HEIGHT + (tekiY[i] - 12),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[22], B_WIDTH + (tekiX[i] - 8 + 8), B_HEIGHT + (tekiY[i] - 12),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[19], B_WIDTH + (tekiX[i] - 8 - 8), B_HEIGHT + (tekiY[i] + 4),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[20], B_WIDTH + (tekiX[i] - 8 + 8), B_HEIGHT + (tekiY[i] + 4),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[66], B_WIDTH + (tekiX[i] - 10), B_HEIGHT + (tekiY[i] - 6 + ck),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[60], B_WIDTH + (tekiX[i] - 8), B_HEIGHT + (tekiY[i] - 8),
                                    Graphics.LEFT | Graphics.TOP);
                        } else {
                            // The remaining boss type, 104, drops a type 2 enemy on two ticks out
                            // of every eight: tick%8 of 0 places it at x 16, of 1 at 16 + (DispW −
                            // 32), which is 112 on a 128-wide area, each in a free slot from 3
                            // down to 0.
                            if (tick % 8 <= 1) {
                                ck = 3;
                                while (ck >= 0) {
                                    if (tekiK[ck] == 0) {
                                        tekiK[ck] = 2;
                                        tekiX[ck] = 16 + (tick % 8) * (DispW - 32);
                                        tekiY[ck] = -8;
                                        tekiS[ck] = 0;
                                        break;
                                    }
                                    ck--;
                                }
                            }
                            g.drawImage(sprites[69], B_WIDTH + (tekiX[i] - 8 - 7), B_HEIGHT + (tekiY[i] - 16),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[70], B_WIDTH + (tekiX[i] - 8 + 7), B_HEIGHT + (tekiY[i] - 16),
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(sprites[61], B_WIDTH + (tekiX[i] - 8), B_HEIGHT + (tekiY[i] - 8),
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    // Each enemy of type 1 to 7 except 5, ground ones included, may shoot while at
                    // y 64 or above, with chance stage/80 per frame, so none shoot on the first
                    // stage. The shot goes straight down (8), or diagonally (6 to the right, 10 to
                    // the left) when the plane is more than 8 px to that side.
                    if ((tekiK[i] <= 7) && (tekiK[i] != 5)) {
                        if (tekiY[i] <= 64) {
                            if (((rng.nextInt() >>> 1) % 80) < stage) {
                                j = 7;
                                while (j >= 0) {
                                    if (balTY[j] <= 0) {
                                        balTX[j] = tekiX[i];
                                        balTY[j] = tekiY[i];
                                        balTD[j] = 8;
                                        if (tekiX[i] - ftX < -8) {
                                            balTD[j] = 6;
                                            break;
                                        }
                                        if (tekiX[i] - ftX > 8) {
                                            balTD[j] = 10;
                                        }
                                        break;
                                    }
                                    j--;
                                }
                            }
                        }
                    }
                } else if (tekiK[i] < 0) {
                    // A negative type is an explosion counting up to 0, alternating sprites 6 and
                    // 5. Ordinary kills start at −2, two frames. A boss starts at −16; while below
                    // −2, each even value picks a new random number from 0 to 1599, read as x
                    // offset value%40 − 20 and y offset value/40 − 20, both from −20 to 19, so the
                    // blast jumps around the boss.
                    offX = tekiX[i];
                    offY = tekiY[i];
                    if (tekiK[i] < -2) {
                        if (tekiK[i] % 2 == 0)
                            tekiS[i] = (rng.nextInt() >>> 1) % 1600;
                        offX += (tekiS[i] % 40 - 20);
                        offY += (tekiS[i] / 40 - 20);
                        if (soundID == 4) {
                            soundID = 0;
                        }
                    }
                    g.drawImage(sprites[(tekiK[i] % 2) + 6], B_WIDTH + offX, B_HEIGHT + offY,
                            Graphics.LEFT | Graphics.TOP);
                    tekiK[i]++;
                }
                i--;
            }

            g.setColor(0xffffff);

            // 新的敌机
            if (mode == 0) {
                // Spawn entries are read only during play, once per 16 units of scroll: when ftY −
                // 120 is a non-negative multiple of 16, entry (ftY − 120)/16 is used. Each entry
                // is type×10 + column; for example 23 means type 2 in column 3.
                if ((((ftY - 104) - 16) % 16) == 0) {
                    if ((ftY - 104) - 16 >= 0) {
                        if ((spawnTable[(((ftY - 104) - 16) / 16)]) != 0) {
                            offX = (spawnTable[(((ftY - 104) - 16) / 16)]) / 10;
                            offY = (spawnTable[(((ftY - 104) - 16) / 16)]) % 10;
                            // Air types 1 to 5 take a slot from 0–6. Every other type takes a
                            // ground slot 7–9 instead. Those are placed on
                            // the terrain grid using the same parallax offset as offX. When
                            // every slot is busy, the entry is dropped.
                            if (offX <= 5) {
                                ck = 6;
                                while (ck >= 0) {
                                    if (tekiK[ck] == 0) {
                                        tekiK[ck] = offX;
                                        // Air enemies start at x 6 + 12×column, so columns 0 to 9
                                        // span x 6 to 114.
                                        tekiX[ck] = 6 + offY * 12;
                                        tekiY[ck] = -8;
                                        tekiS[ck] = 0;
                                        // Type 3 uses the column only as a side flag: 0 enters
                                        // from the left, anything else from the right.
                                        if (tekiK[ck] == 3) {
                                            tekiX[ck] = -8;
                                            if (offY != 0) {
                                                tekiX[ck] = DispW + 8;
                                                tekiS[ck] = 1;
                                            }
                                            tekiY[ck] = 40;
                                        }
                                        if (tekiK[ck] == 4) {
                                            tekiY[ck] = (DispH + 8);
                                        }
                                        break;
                                    }
                                    ck--;
                                }
                            } else {
                                ck = 9;
                                while (ck >= 7) {
                                    if (tekiK[ck] == 0) {
                                        tekiK[ck] = offX;
                                        // With offX −16, a ground enemy in column 3 starts at x
                                        // −16 + 48 + 8 = 40, the centre of that tile column.
                                        tekiX[ck] = ((DispW / 2 - ftX) / 4 - (160 - DispW) / 2) + offY * 16 + 8;
                                        tekiY[ck] = -8;
                                        break;
                                    }
                                    ck--;
                                }
                            }
                        }
                    }
                }

                // 飞机子弹
                if (tick % 2 == 0)
                    g.setColor(255, 210, 0);
                // Shots are tested against air slots 0 to 6 only, so ground enemies can be
                // destroyed only by lasers. A hit within 10 px takes 1 HP from a boss, which at 0
                // scores 100×(stage + 1) and clears the stage; any other enemy explodes and scores
                // 10 unless it is type 5. A shot that hits is removed; otherwise it climbs 10 px a
                // frame.
                i = 7;
                while (i >= 0) {
                    if (balY[i] > 0) {
                        g.drawImage(sprites[3], B_WIDTH + (balX[i] - 7), (B_HEIGHT + balY[i]) - 3, Graphics.LEFT
                                | Graphics.TOP);
                        j = 6;
                        while (j >= 0) {
                            if (tekiK[j] > 0) {
                                if (distSq(balX[i], balY[i], tekiX[j], tekiY[j]) <= 100) {
                                    if (soundID == 4) {
                                        soundID = 0;
                                    }
                                    if (tekiK[j] >= 100) {
                                        g.drawImage(sprites[4], B_WIDTH + (balX[i] - 3), B_HEIGHT + balY[i],
                                                Graphics.LEFT | Graphics.TOP);
                                        bossHP--;
                                        if (bossHP <= 0) {
                                            score += 100 * (stage + 1);
                                            nextMode = 4;
                                            tekiK[j] = -16;
                                        }
                                    } else {
                                        if (tekiK[j] != 5)
                                            score += 10;
                                        tekiK[j] = -2;
                                    }
                                    balY[i] = 0;
                                    break;
                                }
                            }
                            j--;
                        }
                        balY[i] -= 10;
                    }
                    // The same loop moves enemy bullets, and a bullet within 5 px of the plane's
                    // centre (squared 25) kills it.
                    if (balTY[i] > 0) {
                        g.fillRect(B_WIDTH + (balTX[i] - 1), B_HEIGHT + (balTY[i] - 1), 3, 3);
                        if (distSq(ftX, FT_Y, balTX[i], balTY[i]) < 25) {
                            nextMode = 3;
                        }
                        // The direction tables hold 16 directions scaled by 10: index 0 points up,
                        // 4 right, 8 down and 12 left, turning clockwise on screen. Bullets step
                        // by x/3 and y/2, so direction 8 falls 5 px a frame and direction 6 moves
                        // 2 right and 3 down. Bullets leaving the sides or the bottom are freed.
                        balTX[i] += dirCos[balTD[i]] / 3;
                        balTY[i] += dirSin[balTD[i]] / 2;
                        if (balTX[i] < 0 || DispW < balTX[i] || DispH < balTY[i]) {
                            balTY[i] = 0;
                        }
                    }
                    i--;
                }

                // 敌人的追尾子弹
                if (homTD >= 0) {
                    // The missile is dropped once its head leaves the play area, and it kills the
                    // plane when the head comes within 8 px. Otherwise the trail shifts back one
                    // place and the head advances about 10 px.
                    if (homTX[0] < 0 || DispW < homTX[0] || homTY[0] < 0 || DispH < homTY[0]) {
                        homTD = -1;
                    } else {
                        if (distSq(ftX, FT_Y, homTX[0], homTY[0]) <= 64) {
                            homTD = -1;
                            nextMode = 3;
                        } else {
                            // arraycopy within one array behaves as if through a temporary copy,
                            // so each point moves one slot back and the oldest point drops off.
                            System.arraycopy(homTX, 0, homTX, 1, 4);
                            System.arraycopy(homTY, 0, homTY, 1, 4);
                            // Above y 45 + 5×(stage%5) the missile steers: it compares the
                            // distance to the plane after a straight step and after a one-notch
                            // turn each way and keeps the closest, and a missile heading straight
                            // down (8) is forced to turn. Below that height it flies straight.
                            if (homTY[0] < 45 + (stage % 5) * 5) {
                                offX = distSq(ftX, FT_Y, homTX[1] + dirCos[homTD], homTY[1] + dirSin[homTD]);
                                j = (homTD + 1) % 16;
                                ck = (homTD + 15) % 16;
                                offY = distSq(ftX, FT_Y, homTX[1] + dirCos[j], homTY[1] + dirSin[j]);
                                if (homTD == 8 || offY < offX) {
                                    homTD = j;
                                    offX = offY;
                                }
                                offY = distSq(ftX, FT_Y, homTX[1] + dirCos[ck], homTY[1] + dirSin[ck]);
                                if (offY < offX) {
                                    homTD = ck;
                                }
                            }
                            homTX[0] = homTX[1] + dirCos[homTD];
                            homTY[0] = homTY[1] + dirSin[homTD];
                        }
                    }
                    drawPolyline(g, homTX, homTY, 5);
                }

                // 追尾子弹
                g.setColor(0, 190, 110);
                i = 3;
                while (i >= 0) {

                    // A flying laser (0 to 15) switches to fading (−10) when its head goes more
                    // than 30 px past any edge or comes within 20 px of its target's position.
                    if (homD[i] != -1) {
                        if (homD[i] < 16) {
                            if (homD[i] >= 0) {
                                if (homX[i][0] < -30 || DispW + 30 < homX[i][0] || homY[i][0] < -30 || DispH + 30 < homY[i][0]) {
                                    homD[i] = -10;
                                } else if (distSq(tekiX[homTG[i]], tekiY[homTG[i]], homX[i][0], homY[i][0]) <= 400) {// 20
                                    homD[i] = -10;
                                    if (soundID == 4) {
                                        soundID = 0;
                                    }
                                    // A boss target loses 2 HP per laser and, at 0, gives the same
                                    // stage-clear score as a shot.
                                    if (tekiK[homTG[i]] >= 100) {
                                        g.drawImage(sprites[4], B_WIDTH + homX[i][0], B_HEIGHT + homY[i][0], Graphics.LEFT
                                                | Graphics.TOP);
                                        bossHP -= 2;
                                        if (bossHP <= 0) {
                                            score += 100 * (stage + 1);
                                            tekiK[homTG[i]] = -16;
                                            nextMode = 4;
                                        }
                                    } else if (tekiK[homTG[i]] > 0) {
                                        // Only a live target scores. A laser whose target died or left the screen
                                        // on the way fades where it stood.
                                        if (tekiK[homTG[i]] != 5)
                                            score += 20;
                                        // A type 8 target earns 10 on top of the 20 per laser
                                        // kill, 30 in all.
                                        if (tekiK[homTG[i]] == 8)
                                            score += 10;
                                        tekiK[homTG[i]] = -2;
                                    }
                                } else {

                                    System.arraycopy(homX[i], 0, homX[i], 1, 4);
                                    System.arraycopy(homY[i], 0, homY[i], 1, 4);

                                    // Steering works as for the enemy missile: keep the direction
                                    // or turn one notch, whichever step lands closer to the
                                    // target, with direction 8 forced to turn. A laser that turned
                                    // moves one table step, about 10 px; one that kept its
                                    // direction moves three steps, about 30 px.
                                    offX = distSq(tekiX[homTG[i]], tekiY[homTG[i]], homX[i][1] + dirCos[homD[i]],
                                            homY[i][1] + dirSin[homD[i]]);
                                    j = (homD[i] + 1) % 16;
                                    ck = (homD[i] + 15) % 16;
                                    offY = distSq(tekiX[homTG[i]], tekiY[homTG[i]], homX[i][1] + dirCos[j], homY[i][1]
                                            + dirSin[j]);

                                    if (homD[i] == 8 || offY < offX) {
                                        homD[i] = j;
                                        offX = offY;
                                    }
                                    offY = distSq(tekiX[homTG[i]], tekiY[homTG[i]], homX[i][1] + dirCos[ck], homY[i][1]
                                            + dirSin[ck]);
                                    if (offY < offX) {
                                        homD[i] = ck;
                                    }
                                    if (homD[i] == j || homD[i] == ck) {
                                        homX[i][0] = homX[i][1] + dirCos[homD[i]];
                                        homY[i][0] = homY[i][1] + dirSin[homD[i]];
                                    } else {
                                        homX[i][0] = homX[i][1] + dirCos[homD[i]] * 3;
                                        homY[i][0] = homY[i][1] + dirSin[homD[i]] * 3;
                                    }
                                }
                            } else {
                                // A fading laser only shifts its trail, so the points collapse
                                // onto the head one by one while homD counts from −10 up to −1,
                                // when the slot is free again.
                                System.arraycopy(homX[i], 0, homX[i], 1, 4);
                                System.arraycopy(homY[i], 0, homY[i], 1, 4);
                                homD[i]++;
                            }
                            drawPolyline(g, homX[i], homY[i], 5);
                        }
                    }
                    i--;
                }

                // 锁定目标的显示
                i = 3;
                // Lock-on draws a white 20-px square, then a 16-px one, then holds a green 16-px
                // square at state 22 until 0 is released. If the target's type drops to 0 or below
                // first, the laser is freed without launching.
                while (i >= 0) {
                    if (homD[i] == 20) {
                        g.setColor(0xffffff);
                        g.drawRect(B_WIDTH + (tekiX[homTG[i]] - 10), B_HEIGHT + (tekiY[homTG[i]] - 10), 20, 20);
                        homD[i] = 21;
                    } else if (homD[i] == 21) {
                        g.setColor(0xffffff);
                        g.drawRect(B_WIDTH + (tekiX[homTG[i]] - 8), B_HEIGHT + (tekiY[homTG[i]] - 8), 16, 16);
                        homD[i] = 22;
                    } else if (homD[i] == 22) {
                        g.setColor(0, 190, 110);
                        g.drawRect(B_WIDTH + (tekiX[homTG[i]] - 8), B_HEIGHT + (tekiY[homTG[i]] - 8), 16, 16);
                        if (tekiK[homTG[i]] <= 0) {
                            homD[i] = -1;
                        }
                    }
                    i--;
                }

                // 飞机
                g.drawImage(sprites[1], B_WIDTH + (ftX - 8), B_HEIGHT + 100,
                        Graphics.LEFT | Graphics.TOP);

            } else if (mode == 4) {
                // 飞机
                if (tick < 30) {
                    // Stage clear: keys are discarded for 20 frames. From tick 20 the terrain
                    // scrolls an extra 4 px a frame; the plane holds at 100 until tick 30 and then
                    // climbs 15 px a frame. A key, or reaching tick 50, raises stage and reloads
                    // through mode 2.
                    g.drawImage(sprites[1], B_WIDTH + (ftX - 8), B_HEIGHT + 100,
                            Graphics.LEFT | Graphics.TOP);

                }
                if (tick < 20) {
                    PressKey = 0x8000;
                } else {
                    ftY -= 4;
                    if (tick >= 30) {
                        g.drawImage(sprites[1], B_WIDTH + (ftX - 8), B_HEIGHT + (100 + (30 - tick) * 15),
                                Graphics.LEFT | Graphics.TOP);
                    }
                    g.drawString("关卡清除", 64, 45, Graphics.HCENTER | Graphics.TOP);

                    // 按键后
                    if (PressKey != 0x8000 || tick >= 50) {
                        stage++;
                        nextMode = 2;

                    }
                }
            } else if (mode == 3) {
                // Dead
                if (tick < 2) {
                    // For the first two frames the plane is replaced by explosion sprites 6 and
                    // then 5; keys are ignored until tick 20.
                    if (soundID == 4) {
                        soundID = 0;
                    }
                    g.drawImage(sprites[6 - tick], B_WIDTH + (ftX - 8), B_HEIGHT + 100,
                            Graphics.LEFT | Graphics.TOP);
                }
                if (tick < 20) {
                    PressKey = 0x8000;
                }
                else {
                    if (life == 0) {
                        g.drawString("您输啦！", 64, 45, Graphics.HCENTER | Graphics.TOP);
                    }

                    // 按键后
                    if (PressKey != 0x8000 || tick >= 50) {
                        // With no lives left, a score above the record is written to record 1 as
                        // two bytes, low byte first, so only its low 16 bits are kept; 1234 is
                        // stored as 210 and 4. A failed write closes the store and queues error
                        // mode 6.
                        if (life == 0) {
                            if (score > highScore) {
                                highScore = score;
                                RecordStore RsStore = null;
                                try {
                                    highScore = score;
                                    byte[] tempb = new byte[2];
                                    tempb[0] = (byte) (highScore & 0xff);
                                    tempb[1] = (byte) (highScore >> 8);
                                    RsStore = RecordStore.openRecordStore("star", false);
                                    RsStore.setRecord(1, tempb, 0, 2);
                                    RsStore.closeRecordStore();
                                } catch (Exception e) {
                                    try {
                                        if (RsStore != null)
                                            RsStore.closeRecordStore();
                                    } catch (Exception e2) {
                                    }
                                    nextMode = 6;
                                }
                            }

                            // The continue prompt is entered by setting mode directly, so tick is
                            // not reset.
                            mode = 5;
                            PressKey = 0x8000;
                        } else {
                            // Otherwise a life is spent and the stage reloads; the loader uses
                            // bossHP to decide whether to restart from the far end or at the boss
                            // loop.
                            life--;
                            nextMode = 2;
                        }
                    }
                }
            } else if (mode == 5) {
                // 继续的 Screen
                g.drawString("是否重新开始？", 64, 60, Graphics.HCENTER | Graphics.TOP);
                g.drawString("按1键：是", 64, 80, Graphics.HCENTER | Graphics.TOP);
                g.drawString("按9键：否", 64, 100, Graphics.HCENTER | Graphics.TOP);

                // [1] 按键
                if (PressKey == '1') {
                    // Key 1 restarts the same stage with score 0 and two spare lives. Key 9 goes
                    // back to the menu, which also resets the stage.
                    score = 0;
                    life = 2;
                    nextMode = 2;
                }

                // [9] 按键
                if (PressKey == '9') {
                    // The scroll step that follows cancels this frame's earlier ftY −= 4, so the
                    // terrain stands still behind the prompt.
                    nextMode = 1;
                }

                // 飞机
                ftY += 4;
            } else {
                // Stage intro (mode 999): the terrain scrolls at double speed and the plane rises
                // 2 px a frame from y 140, reaching its play height of 100 at tick 20, when play
                // starts. No enemies spawn before then, because spawning runs only in mode 0.
                ftY -= 4;
                g.drawImage(sprites[1], B_WIDTH + (ftX - 8), B_HEIGHT + (140 - tick * 2),
                        Graphics.LEFT | Graphics.TOP);
                if (tick > 5) {
                    // The stage number shown cycles 1 to 5, while stage itself keeps rising, and
                    // with it boss HP and enemy fire chance.
                    g.drawString("第 " + String.valueOf(stage % 5 + 1) + " 关", (DispW - 42) / 2 + B_WIDTH, B_HEIGHT + 43,
                            Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("开始", (DispW - 24) / 2 + B_WIDTH, B_HEIGHT + 56,
                            Graphics.LEFT | Graphics.BOTTOM);
                }
                if (tick >= 20) {
                    mode = 0;
                }
            }

            g.setColor(0xffffff);
            // 显示分数
            str = String.valueOf(score);
            // The score is right-aligned to seven digits of width fontwidthh from x 5, with the
            // gap filled from scoreDigits; a score of 350 draws four zeros and then 350.
            g.drawString(str,
                    B_WIDTH + (5 + fontwidthh * (7 - str.length())), B_HEIGHT + 13,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawChars(scoreDigits, 0, 7 - str.length(), B_WIDTH + 5, B_HEIGHT + 13,
                    Graphics.LEFT | Graphics.BOTTOM);
            // life
            g.drawString(String.valueOf(life), B_WIDTH + (DispW - 12), B_HEIGHT + 13,
                    Graphics.LEFT | Graphics.BOTTOM);
            // The life count and its icon sit at the top right of the play area.
            g.drawImage(sprites[2], B_WIDTH + (DispW - 22), B_HEIGHT + 6,
                    Graphics.LEFT | Graphics.TOP);

            // tick wraps to 0 after 999. 1000 is a multiple of each period it is tested against
            // (2, 8, 10, 50), so those cycles stay even across the wrap.
            if (++tick > 999) {
                tick = 0;
            }

            // Black bars over the margins hide drawing that spilled outside the play area, and a
            // white frame is drawn one pixel outside it.
            if (overW || overH) {
                g.setColor(0x000000);
                g.fillRect(0, 0, W_WIDTH, B_HEIGHT); // 上
                g.fillRect(0, DispH + B_HEIGHT, W_WIDTH, B_HEIGHT); // 下
                g.fillRect(0, 0 + B_HEIGHT, B_WIDTH, DispH); // 左
                g.fillRect(DispW + B_WIDTH, 0 + B_HEIGHT, B_WIDTH, DispH); // 右
                g.setColor(0xffffff);
                g.drawRect(-1 + B_WIDTH, -1 + B_HEIGHT, DispW + 2, DispH + 2);
            }
        } else if (drawstate == 3) {
            // 暂停
            g.setColor(0xffffff);
            // Only the pause text is drawn. The game state stays frozen, because only drawstate 0
            // advances it.
            g.drawString("游戏暂停中", (DispW - 60) / 2 + B_WIDTH, B_HEIGHT + 75, Graphics.LEFT | Graphics.BOTTOM);
        } else if (drawstate == 5) {
            // Key 1 returns to the menu and clears both pause and the prompt; key 9 only closes
            // the prompt. Keys are read here in paint from the PressKey that run latched.
            g.setColor(0xffffff);
            g.drawString("返回主菜单吗？", 64, 65, Graphics.HCENTER | Graphics.TOP);
            D_CHARA(g, "按1键：是", 64, 85, 1, 0xff, 0xff, 0x00, 0xff, 0x00, 0x00);
            D_CHARA(g, "按9键：否", 64, 100, 1, 0xff, 0xff, 0x00, 0xff, 0x00, 0x00);

            // [1] 按键
            if (PressKey == '1') {
                nextMode = 1;
                paused = false;
                ending = false;
            }

            // [9] 按键
            if (PressKey == '9') {
                ending = false;
            }
        } else if (drawstate == 1) {
            g.setColor(0x000000);
            g.fillRect(0, 0, DispW, DispH);
            // The title is drawn by D_CHARA as black text with a white outline.
            D_CHARA(g, "帮助信息", 64, 3, 1, 0xff, 0xff, 0xff, 0x00, 0x00, 0x00);
            g.setColor(0xffffff);
            g.drawString("玩家要驾驶万能战机用", 4, 3 + (fontheight + 2) * 1, Graphics.TOP | Graphics.LEFT);
            g.drawString("机关炮和激光弹消灭所", 4, 3 + (fontheight + 2) * 2, Graphics.TOP | Graphics.LEFT);
            g.drawString("有入侵地球的敌人。", 4, 3 + (fontheight + 2) * 3, Graphics.TOP | Graphics.LEFT);
            g.drawString("左右或1，2数字键控制", 4, 3 + (fontheight + 2) * 4, Graphics.TOP | Graphics.LEFT);
            g.drawString("万能战机的左右移动。", 4, 3 + (fontheight + 2) * 5, Graphics.TOP | Graphics.LEFT);
            g.drawString("*或#键为机关炮开关。", 4, 3 + (fontheight + 2) * 6, Graphics.TOP | Graphics.LEFT);
            g.drawString("按 0键锁定攻击目标。", 4, 3 + (fontheight + 2) * 7, Graphics.TOP | Graphics.LEFT);
            g.drawString("放开 0键发射激光弹。", 4, 3 + (fontheight + 2) * 8, Graphics.TOP | Graphics.LEFT);
        } else if (drawstate == 10) {
            g.setColor(0x000000);
            g.fillRect(0, 0, DispW, DispH);
            g.setColor(0xffffff);
            g.drawString("版本：1.0.0", 8, 3, Graphics.TOP | Graphics.LEFT);
            g.drawString("详情请访问：", 8, 3 + (fontheight + 2) * 1, Graphics.TOP | Graphics.LEFT);
            g.drawString("www.gamesite.example", 8, 3 + (fontheight + 2) * 2, Graphics.TOP | Graphics.LEFT);
            g.drawString("客户服务：", 8, 3 + (fontheight + 2) * 3, Graphics.TOP | Graphics.LEFT);
            g.drawString("致电：010-55501234", 8, 3 + (fontheight + 2) * 4, Graphics.TOP | Graphics.LEFT);
            g.drawString("或：support@gamesite.example", 8, 3 + (fontheight + 2) * 5, Graphics.TOP | Graphics.LEFT);
            D_CHARA(g, "(c) NORTHWIND 2002", 64, (fontheight + 2) * 7, 1, 0xff, 0xff, 0xff, 0x00, 0x00, 0x00);
            D_CHARA(g, "(c) BLUEPEAK 2004", 64, (fontheight + 2) * 8, 1, 0xff, 0xff, 0xff, 0x00, 0x00, 0x00);
        } else if (drawstate == 4) {
            // Mode 8 shows the communication-failure text and other modes the internal-error text;
            // mode 7 leaves the screen blank.
            g.setColor(0x00000);
            g.fillRect(0, 0, W_WIDTH, W_HEIGHT);
            g.setColor(0xffffff);
            if (mode != 7) {
                if (mode == 8) {
                    g.drawString("通讯失败.", 10, 10 + fontheight, Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    g.drawString("内部错误.", 10, 10 + fontheight, Graphics.LEFT | Graphics.BOTTOM);
                }
            }
        } else if (drawstate == 2) {
            g.setColor(0x000000);
            g.fillRect(B_WIDTH + 0, B_HEIGHT + 0, DispW, DispH);
            g.drawImage(sprites[0], getWidth() / 2, B_HEIGHT + 10, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            // The high-score text is centred assuming 48 px of label plus 6 px per digit. The
            // selected menu item is drawn as red text with a white outline.
            g.drawString("最高得分 " + highScore, (DispW - 48 - 6 * String.valueOf(highScore).length()) / 2 + B_WIDTH,
                    B_HEIGHT + 90 + 5, Graphics.LEFT | Graphics.BOTTOM);
            D_CHARA(g, menu_str[selectmenu], 64, 105, 1, 0xff, 0xff, 0xff, 0xff, 0x00, 0x00);
            // The arrows beside the item animate in four 200-ms phases of an 800-ms cycle measured
            // from waitTime. Each phase moves the clip window by 1 px and the clipped image by 6
            // px, so the visible slice slides.
            if ((now() - waitTime) % 800 >= 0 && (now() - waitTime) % 800 <= 200) {
                g.setClip(34, 103, 7, 15);
                g.drawImage(sprites[71], 13, 103, Graphics.LEFT | Graphics.TOP);
                g.setClip(87, 103, 7, 15);
                g.drawImage(sprites[72], 87, 103, Graphics.LEFT | Graphics.TOP);
            } else if ((now() - waitTime) % 800 > 200 && (now() - waitTime) % 800 <= 400) {
                g.setClip(33, 103, 7, 15);
                g.drawImage(sprites[71], 19, 103, Graphics.LEFT | Graphics.TOP);
                g.setClip(88, 103, 7, 15);
                g.drawImage(sprites[72], 81, 103, Graphics.LEFT | Graphics.TOP);
            } else if ((now() - waitTime) % 800 > 400 && (now() - waitTime) % 800 <= 600) {
                g.setClip(32, 103, 7, 15);
                g.drawImage(sprites[71], 25, 103, Graphics.LEFT | Graphics.TOP);
                g.setClip(89, 103, 7, 15);
                g.drawImage(sprites[72], 75, 103, Graphics.LEFT | Graphics.TOP);
            } else if ((now() - waitTime) % 800 > 600 && (now() - waitTime) % 800 <= 800) {
                g.setClip(31, 103, 7, 15);
                g.drawImage(sprites[71], 31, 103, Graphics.LEFT | Graphics.TOP);
                g.setClip(90, 103, 7, 15);
                g.drawImage(sprites[72], 69, 103, Graphics.LEFT | Graphics.TOP);
            }

        } else if (drawstate == 6) {
            // Splash screens 6, 7 and 8 each centre one image; run shows each for one second.
            g.setColor(0x00000);
            g.fillRect(0, 0, DispW, DispH);
            g.drawImage(cmcc, DispW / 2, DispH / 2 - 42, Graphics.HCENTER | Graphics.TOP);
        } else if (drawstate == 7) {
            g.setColor(0x00000);
            g.fillRect(0, 0, DispW, DispH);
            g.drawImage(mbox, DispW / 2, DispH / 2 - 35, Graphics.HCENTER | Graphics.TOP);
        } else if (drawstate == 8) {
            g.setColor(0x00000);
            g.fillRect(0, 0, DispW, DispH);
            g.drawImage(magus, DispW / 2, DispH / 2 - 16, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(magus2, 3, DispH - 17, Graphics.TOP | Graphics.LEFT);

        } else if (drawstate == 9) {
            // The loading screen tiles bg2 and bg3 as an 18-px checkerboard over 7×7 cells,
            // centres bg1 and logo using fixed widths of 107 and 43, and draws the progress bar
            // from load_count.
            for (int i = 0; i < 7; i++)
                for (int k = 0; k < 7; k++) {
                    if ((i + k) % 2 == 0)
                        g.drawImage(bg2, i * 18, k * 18, Graphics.LEFT | Graphics.TOP);
                    else
                        g.drawImage(bg3, i * 18, k * 18, Graphics.LEFT | Graphics.TOP);
                }
            g.drawImage(bg1, (DispW - 107) >> 1, 15, Graphics.LEFT | Graphics.TOP);
            g.drawImage(logo, (DispW - 43) >> 1, (DispH - 43 + 10) >> 1, Graphics.LEFT | Graphics.TOP);
            g.setColor(0x0080ff);
            g.drawLine(0, 0, DispW, 0);//top
            g.drawLine(0, 0, 0, DispH); //left
            g.drawLine(DispW - 1, 0, DispW - 1, DispH);//right
            g.drawLine(0, DispH - 1, DispW, DispH - 1);
            g.setColor(0xff0000);
            g.fillRect(14, 104, 100, 5);
            g.setColor(0x0080ff);
            g.fillRect(15, 105, 25, 4);
            g.fillRect(15, 105, 20 + load_count * 2, 4);
        }

        // This border pass runs for every screen. It widens the bottom and right bars by one pixel
        // when the screen size is odd, since B_WIDTH and B_HEIGHT round down: a 177-pixel width
        // gives B_WIDTH 24 and a right bar from 152 that is 25 wide.
        if (overW || overH) {
            g.setColor(0x000000);
            if (overH) {
                g.fillRect(0, 0, W_WIDTH, B_HEIGHT); // top
                g.fillRect(0, DispH + B_HEIGHT, W_WIDTH, B_HEIGHT + (W_HEIGHT & 0x01)); // bottom
            }
            if (overW) {
                g.fillRect(0, 0 + B_HEIGHT, B_WIDTH, DispH); // left
                g.fillRect(DispW + B_WIDTH, 0 + B_HEIGHT, B_WIDTH + (W_WIDTH & 0x01), DispH); // right
            }
            g.setColor(0xffffff);
            g.drawRect(-1 + B_WIDTH, -1 + B_HEIGHT, DispW + 2, DispH + 2);
        }
        // Clearing drawstate releases DrawLoop, which is waiting for −1.
        drawstate = -1;
    }


    /**
     * 计算两点间距的平方值。
     *
     * @param x1 点1的x坐标
     * @param y1 点1的y坐标
     * @param x2 点2的x坐标
     * @param y2 点2的y坐标
     * @return 两点间距的平方值
     */
    private static int distSq(int x1, int y1, int x2, int y2) {
        // Callers compare the squared distance with a squared radius, so 121 means 11 px and 400
        // means 20 px, and no square root is needed.
        return (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
    }

    /**
     * 提供连续线段的显示。
     *
     * @param gr      画布
     * @param polyX   线段的x坐标
     * @param polyY   线段的y坐标
     * @param polyLen 线段长
     */
    void drawPolyline(Graphics gr, int[] polyX, int[] polyY, int polyLen) {
        // Joins point k to point k + 1 for k from 0 to polyLen − 2, shifted by the border; five
        // points give four segments from the head back along the trail.
        for (int cnt = 0; cnt < polyLen - 1; cnt++) {
            gr.drawLine(polyX[cnt] + B_WIDTH, polyY[cnt] + B_HEIGHT, polyX[cnt + 1] + B_WIDTH, polyY[cnt + 1]
                    + B_HEIGHT);
        }
    }

    /**
     * 控制方法。
     * 根据每个状态不同执行不同操作
     */
    public void run() {
        // −1 matches none of the modes that hideNotify checks, so hiding the canvas during startup
        // does not set pause.
        mode = -1;

        // Each splash image is redrawn through DrawLoop until one second has passed; at the 125-ms
        // pace that is about eight frames.
        waitTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - waitTime < 1000) {
            DrawLoop(6);
        }
        waitTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - waitTime < 1000) {
            DrawLoop(7);
        }

        waitTime = System.currentTimeMillis();

        while (System.currentTimeMillis() - waitTime < 1000) {
            DrawLoop(8);
        }

        //用于存储rms的对象
        RecordStore RsStore = null;
        //用于下载的连接
        Connection c = null;
        InputStream stream = null;
        //0:读入rms
        //1:下载
        int download = 0;
        try {
            try {
                RsStore = RecordStore.openRecordStore("star", false);
                // The store must hold exactly two records: record 1 of two bytes (high score) and
                // record 2 of one byte (start counter). A missing store, or any other layout, ends
                // up in the handler; a malformed store is deleted first.
                if (!(RsStore.getNumRecords() == 2 && RsStore.getRecordSize(1) == 2 && RsStore.getRecordSize(2) == 1)) { //格式有错
                    RsStore.closeRecordStore();
                    RecordStore.deleteRecordStore("star");
                    throw new Exception();
                }
                RsStore.closeRecordStore();
            } catch (Exception exception) { //没有rms,建立
                //新建Star纪录
                RsStore = RecordStore.openRecordStore("star", true); //建立RMS
                // A new store gets a zeroed two-byte record 1 and a zeroed one-byte record 2. The
                // first record added to a new store receives ID 1, so the IDs match the layout
                // checked above.
                byte[] b = new byte[10240];
                for (int i1 = 0; i1 < b.length; i1++) {
                    b[i1] = 0x0;
                }
                RsStore.addRecord(b, 0, 2);
                RsStore.addRecord(b, 0, 1);
                RsStore.closeRecordStore();

            }
            //读取rms
            RsStore = RecordStore.openRecordStore("star", false);
            byte[] temp = RsStore.getRecord(1);
            // The high score is stored low byte first: bytes 210 and 4 read as 4×256 + 210 = 1234.
            // toUnsigned stops a byte of 128 or more from reading as negative.
            highScore = toUnsigned(temp[1]) * 256 + toUnsigned(temp[0]);
            temp = RsStore.getRecord(2);
            lastdownload = toUnsigned(temp[0]); //读取下载次数
            // The counter is written back plus one; as a single byte it wraps from 255 to 0.
            temp[0] = (byte) (lastdownload + 1);
            RsStore.setRecord(2, temp, 0, 1);

            RsStore.closeRecordStore();

            if (mode != 7) {
                // Sprites come from /0.png to /72.png. Every second image advances the loading
                // bar, 37 steps in all, and the loop after the handler tops it up to 40.
                for (int n = 0; n < 73; n++) {
                    sprites[n] = Image.createImage("/" + n + ".png");
                    if (n % 2 == 0) {
                        load_count++;
                        DrawLoop(9);
                    }
                }
            }

        } catch (Exception ex) {

            // download is 0 on this path, so a failure here leads to error mode 6. Whichever of
            // the store, stream or connection is non-null is then closed, and further errors are
            // ignored.
            if (download == 0) { //出错状态
                nextMode = 6;
                mode = 6;
            } else {
                nextMode = 8;
                mode = 8;
            }
            try {
                if (RsStore != null) {
                    RsStore.closeRecordStore();
                }
                if (stream != null) {
                    stream.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        while (load_count < 40) {
            DrawLoop(9);
            load_count++;
        }
        // A key pressed during loading is discarded, so it is not taken as the first menu key.
        Press = 0x8000;
        paused = false;
        ending = false;

        // These images are not drawn after loading. Dropping them and calling System.gc asks for
        // their memory to be reclaimed before play.
        cmcc = null;
        magus = null;
        magus2 = null;
        mbox = null;
        logo = null;
        bg1 = null;
        bg2 = null;
        bg3 = null;
        //到这里就所有图片读完了！
        System.gc();
        waitTime = System.currentTimeMillis();
        while (!Done) {

            PressKey = Press;
            Press = 0x8000;

            // A pending nextMode takes effect here, at the start of a frame, and restarts tick at
            // 0; −1 means no change.
            if (nextMode >= 0) {
                tick = 0;
                mode = nextMode;
                nextMode = -1;
            }

            // The menu clears score, lives, boss HP and stage on every frame, so a game started
            // from it begins at stage 0 with two spare lives and from the far end of the map.
            if (mode == 1) {
                score = 0;
                life = 2;
                bossHP = 0;
                stage = 0;
                autoFire = true;

                // LEFT and RIGHT are game-action codes, which keyPressed stores for negative key
                // codes. The selection wraps around the four items.
                if (PressKey == Canvas.LEFT) {
                    selectmenu--;
                    if (selectmenu < 0) selectmenu = 3;
                    PressKey = 0x8000;
                } else if (PressKey == Canvas.RIGHT) {
                    selectmenu++;
                    if (selectmenu > 3) selectmenu = 0;
                    PressKey = 0x8000;
                }

                // The soft-key code −6 activates the item. On start it sets paused, which the test
                // below turns into a switch to the stage loader; help and about draw once and then
                // wait in mode 20; exit ends the loop.
                if (PressKey == -6) {//软键1　
                    if (selectmenu == 0) {
                        paused = !paused;
                    } else if (selectmenu == 1) {//帮助
                        mode = 20;
                        DrawLoop(1);
                    } else if (selectmenu == 2) {//关于
                        mode = 20;
                        DrawLoop(10);
                    } else if (selectmenu == 3) { //退出
                        Done = true;
                        ending = true;
                    }
                    PressKey = 0x8000;
                }

                if (paused) {

                    // In the menu, paused works as the start request: mode 2 is set directly and
                    // any pending nextMode is discarded.
                    mode = 2;
                    nextMode = -1;
                }
                // The menu is redrawn on each frame except the one that has just shown help or
                // about.
                if (mode != 20) {
                    DrawLoop(2);
                }


                continue;
            }
            if (mode == 2) {

                /**
                 * 读取地图文件
                 */
                try {
                    // The map is a resource named 1 to 5 by stage%5, looked up relative to this
                    // class. Layout: a two-byte big-endian count N, N spawn entries, N row
                    // indices, one byte giving the number of tile rows R, then R rows of ten tile
                    // codes; leading bytes 1 and 44 give N = 256 + 44 = 300. Any error leads to
                    // error mode 6.
                    InputStream iMap;
                    iMap = getClass().getResourceAsStream("" + (stage % 5 + 1));
                    spawnTable = new byte[iMap.read() * 256 + iMap.read()];
                    rowIndex = new byte[spawnTable.length];
                    iMap.read(spawnTable);
                    iMap.read(rowIndex);
                    tileRows = new byte[iMap.read()][10];
                    for (i = 0; i < tileRows.length; i++) {
                        iMap.read(tileRows[i]);
                    }
                    iMap.close();
                    paused = false;
                    autoFire = true;
                } catch (Exception e) {
                    nextMode = 6;
                    mode = 6;
                    continue;
                }
                // A stage normally starts at its far end, ftY = rowIndex.length×16 − 32. After a
                // death with the boss already in play (bossHP neither 99 nor 0 or less), it
                // restarts at ftY 160 inside the looping first ten rows, and the boss returns with
                // full HP because bossHP is set to 99 again.
                ftX = DispW / 2;// 飞机X、Y坐标
                ftY = 160;
                if (bossHP <= 0 || bossHP == 99)
                    ftY = rowIndex.length * 16 - 32;
                // Clears the enemy, star, laser and bullet slots; counting down from 9 covers each
                // array up to its own length.
                i = 9;
                while (i >= 0) {
                    tekiK[i] = 0;
                    if (i < 5)
                        starY[i] = 0;
                    if (i < 4)
                        homD[i] = -1;
                    if (i < 8)
                        balY[i] = balTY[i] = 0;
                    i--;
                }
                homTD = -1;
                bossHP = 99;

                soundID = 4;

                // Mode 999 is the stage intro, drawn by the last branch of the game frame.
                mode = 999;
                continue;

            }

            // Error modes only redraw the error screen.
            if (mode == 6 || mode == 7 || mode == 8) {
                DrawLoop(4);
            } else if (mode == 20) {
                // The soft key −6 leaves help or about and returns to the menu.
                if (PressKey == -6) {
                    mode = 1;
                    DrawLoop(2);
                    PressKey = 0x8000;
                } else {
                    // Help and about are drawn once. Until the key comes, each frame only waits, so
                    // keys are read once per frame here too.
                    DrawLoop(-1);
                }
            } else {

                // 自动射击停止/开始
                if (PressKey == '#' || PressKey == '*') {
                    // '#' and '*' toggle auto-fire. Turning it on resets baltime to 0, so the
                    // first shot comes on the next game frame.
                    autoFire = !autoFire;
                    if (autoFire) {
                        baltime = 0;
                    }
                    PressKey = 0x8000;
                }

                // 结束游戏
                if (PressKey == -6) {
                    // The quit prompt opens only during active play, not while paused or during
                    // the intro, death or clear screens.
                    if (!paused && !ending && mode == 0) {
                        ending = true;
                    }
                    PressKey = 0x8000;
                }// 暂停
                else if (PressKey == -7) {
                    // Pause toggles in each game mode except the continue prompt, and not while
                    // the quit prompt is up.
                    if (!ending && mode != 5) {
                        paused = !paused;
                    }
                    PressKey = 0x8000;
                }

                // The quit prompt and pause both replace the game frame, so no game object moves
                // while either is shown.
                if (ending) {
                    DrawLoop(5);
                } else {
                    if (!paused) {
                        DrawLoop(0);
                    } else {
                        DrawLoop(3);
                    }
                }
            }
        }

        // Once Done is set the loop ends, and notifyDestroyed is called on the object held in
        // Star_2.App.
        Star_2.App.notifyDestroyed();
    }

    /**
     * 触发函数
     * 按键监视
     *
     * @param keyCode 按键码
     */
    protected void keyPressed(int keyCode) {

        int key;
        try {
            // Positive codes are kept as they are, so digit, '*' and '#' keys arrive as their
            // character codes; negative codes become game actions such as LEFT. The soft keys −6
            // and −7 are kept raw so run can tell them apart. getGameAction throws
            // IllegalArgumentException for an invalid code, which the catch ignores.
            if (keyCode > 0) {
                key = keyCode;
            } else {
                key = getGameAction(keyCode);
            }

            if (keyCode == -6 || keyCode == -7)
                key = keyCode;

            // These held-key bits go into preKey, which paint reads for movement and lock-on.
            if (key == Canvas.LEFT) {
                preKey |= 1;
            } else if (key == Canvas.RIGHT) {
                preKey |= 2;
            } else if (key == Canvas.UP) {
                preKey |= 4;
            } else if (key == Canvas.KEY_NUM0) {
                preKey |= 8;
            } else if (key == Canvas.KEY_NUM1) {
                preKey |= 16;
            } else if (key == Canvas.KEY_NUM2) {
                preKey |= 32;
            }
            Press = key;
        } catch (Exception e) {
        }
    }

    /**
     * 触发函数
     * 按键放开监视
     *
     * @param keyCode 按键码
     */
    protected void keyReleased(int keyCode) {
        int key;
        try {
            if (keyCode > 0) {
                key = keyCode;
            } else {
                key = getGameAction(keyCode);
            }

            if (keyCode == -6 || keyCode == -7)
                key = keyCode;

            // A release clears the matching held bit but leaves Press alone, so a short tap still
            // counts for one frame.
            if (key == Canvas.LEFT) {
                preKey &= ~1;
            } else if (key == Canvas.RIGHT) {
                preKey &= ~2;
            } else if (key == Canvas.UP) {
                preKey &= ~4;
            } else if (key == Canvas.KEY_NUM0) {
                preKey &= ~8;
            } else if (key == Canvas.KEY_NUM1) {
                preKey &= ~16;
            } else if (key == Canvas.KEY_NUM2) {
                preKey &= ~32;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 触发函数
     * 软键监视
     *
     * @param c 被按下的命令
     * @param d 命令所在的画面
     */
    public synchronized void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
        // Commands are told apart by priority: 0 belongs to the CANCEL command and 1 to the OK
        // command made by setSoftLabel. With the quit prompt open, 1 closes it and 0 goes back to
        // the menu.
        if (ending) {
            if (c.getPriority() == 1) {
                ending = !ending;//解除
            } else if (c.getPriority() == 0) {
                //当选择MENU？按下后
                nextMode = 1;
                paused = false;
                ending = false;
            }

        } else {
            // Otherwise priority 1 toggles pause, and priority 0 toggles the quit prompt and, in
            // the menu, ends the program.
            if (c.getPriority() == 1) {
                paused = !paused;//暂停
            }// MENU 
            else if (c.getPriority() == 0) {

                if (mode == 1) {
                    Done = true;
                }
                ending = !ending;
            }
        }
    }

    /**
     * 功能函数
     * 从字节型数据中读取无符号型数据
     *
     * @param a 字节数据
     * @return 变换后无符号型数据
     */
    int toUnsigned(byte a) {
        // Keeps the low eight bits, so the byte −46 becomes 210.
        return a & 0xff;
    }

    /**
     * 功能函数
     * 屏幕下方软键显示设置
     *
     * @param position 软键位置（0或1）
     * @param label 显示的文字
     */
    void setSoftLabel(int position, String label) {
        // The old commands are kept so the replaced one can be removed after the new one is made.
        // Nothing changes when the slot already has a command with the same label.
        javax.microedition.lcdui.Command[] keep = { cmd[0], cmd[1] };

        if (cmd[position] != null) {
            if (label.compareTo(cmd[position].getLabel()) == 0)
                return;
        }

        if (position == 0) {
            cmd[0] = new javax.microedition.lcdui.Command(label, Command.CANCEL, 0);
        } else {
            cmd[1] = new javax.microedition.lcdui.Command(label, Command.OK, 1);
        }

        if (keep[position] != null) {
            removeCommand(keep[position]);
        }

        // A label equal to the empty string leaves the slot with the old command removed and no
        // new one added.
        if (label.compareTo("") != 0) {
            addCommand(cmd[position]);
        }

    }

    /**
     * Runs one frame: records which screen to draw, requests and forces the repaint, then sleeps 1
     * ms at a time until paint resets drawstate. A frame ending 40 ms after the previous one
     * sleeps 125 − 40 = 85 ms, which gives about eight frames a second. An extra 100 ms is added
     * while the canvas is hidden, and any exception, interruption included, is ignored.
     */
    void DrawLoop(int state) {
        try {
            drawstate = state;
            repaint();
            serviceRepaints();
            while (drawstate != -1) Thread.sleep(1);
            if (hidden)
                Thread.sleep(100);

            // 每帧最少125毫秒
            long nowis;
            nowis = System.currentTimeMillis();
            if (nowis >= DrawLoopTime && nowis - DrawLoopTime <= 1000 / 8) {
                Thread.sleep(1000 / 8 - (nowis - DrawLoopTime));
            }
            DrawLoopTime = System.currentTimeMillis();
        } catch (Exception ex) {
        }
    }

    protected final void showNotify() {
        // Clears the flag that slows DrawLoop while the canvas is hidden.
        hidden = false;
    }

    /**
     * Going to the background drops held keys, so movement or lock-on does not stay stuck on
     * return. It also pauses the intro, play, death and clear modes unless the quit prompt is
     * showing.
     */
    protected final void hideNotify() {
        hidden = true;
        preKey = 0;
        if ((mode == 999 || mode == 0 || mode == 3 || mode == 4) && !ending) paused = true;
    }

    private final long now() {
        // Current time in milliseconds, used for the menu arrow phases.
        return System.currentTimeMillis();
    }

    /**
     * Every call in this file uses anchor 1, centred on x 64. An anchor other than 0, 1 or 2 draws
     * nothing.
     */
    public void D_CHARA(Graphics g, String text, int x, int y, int anchor, int outlineRed, int outlineGreen, int outlineBlue, int red, int green, int blue) {
        // Draws the text 8 times in the first colour, offset by 1 px in every direction, to form
        // an outline. It then draws it once in the second colour on top. The first two ints are x
        // and y. The third selects the anchor: 0 left, 1 centre, 2 right.
        switch (anchor) {
        case 0:
            g.setColor(outlineRed, outlineGreen, outlineBlue);
            g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);

            g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);

            g.drawString(text, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x - 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x + 1, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(red, green, blue);
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            break;

        case 1:
            g.setColor(outlineRed, outlineGreen, outlineBlue);
            g.drawString(text, x, y - 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString(text, x, y + 1, Graphics.TOP | Graphics.HCENTER);

            g.drawString(text, x - 1, y, Graphics.TOP | Graphics.HCENTER);
            g.drawString(text, x + 1, y, Graphics.TOP | Graphics.HCENTER);

            g.drawString(text, x - 1, y - 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString(text, x - 1, y + 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString(text, x + 1, y - 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
            g.setColor(red, green, blue);
            g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
            break;

        case 2:
            g.setColor(outlineRed, outlineGreen, outlineBlue);
            g.drawString(text, x, y - 1, Graphics.TOP | Graphics.RIGHT);
            g.drawString(text, x, y + 1, Graphics.TOP | Graphics.RIGHT);

            g.drawString(text, x - 1, y, Graphics.TOP | Graphics.RIGHT);
            g.drawString(text, x + 1, y, Graphics.TOP | Graphics.RIGHT);

            g.drawString(text, x - 1, y - 1, Graphics.TOP | Graphics.RIGHT);
            g.drawString(text, x - 1, y + 1, Graphics.TOP | Graphics.RIGHT);
            g.drawString(text, x + 1, y - 1, Graphics.TOP | Graphics.RIGHT);
            g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.RIGHT);
            g.setColor(red, green, blue);
            g.drawString(text, x, y, Graphics.TOP | Graphics.RIGHT);
            break;
        }
    }


}
