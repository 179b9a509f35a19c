/*
 * Runs the whole game on one full-screen Nokia canvas. The field current picks the screen (logo,
 * title, village, field, ending) and mode picks its sub-state; paint and keyPressed both dispatch
 * on these two. run repaints and then queues itself again through callSerially, so each paint
 * moves animations, monster AI and effects forward one frame, while key handlers only change
 * state. Nearly all game data sits in static fields shared by every screen: player stats, item
 * counts indexed like item_names, quest progress, the loaded map bytes and the image slots filled
 * by loading. Progress and options are kept in two RMS record stores through save/load and
 * saveOption/loadOption.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Extends FullCanvas so the game draws over the whole screen, and implements Runnable so it can
 * queue itself with callSerially as its frame tick.
 */
public class GameCanvas extends FullCanvas implements Runnable {
	static final boolean isMIDP2 = false;
	static final boolean isCheat = false;
	/**
	 * Size of imgs; loading clears every slot from 0 to MAX_IMAGE - 1 before refilling.
	 */
	static final int MAX_IMAGE = 41;
	/**
	 * Left empty, so hiding the canvas changes nothing in the game state.
	 */
	public void hideNotify()
	{
	}
	/**
	 * Screen centre, set on the first paint; the playfield is a 128x128 square around it, so most
	 * positions are written as _cx - 64 + x and _cy - 64 + y.
	 */
	static int _cx = 0;

	static int _cy = 0;

	/**
	 * Active screen: 0 logo, 1 title, 2 village, 3 field, 4 ending.
	 */
	static int current = 0;
	/**
	 * Sub-state of the active screen; its meaning differs per screen, and each screen change
	 * resets it.
	 */
	static int mode = 0;
	/**
	 * Shared image slots: 0 cursor, 1 to 4 font strips, then per-screen art. The loadImg calls in
	 * loading fix each slot number, and the draw code reads those same numbers.
	 */
	static Image imgs[] = new Image[MAX_IMAGE];

	static boolean isFirst = true;
	/**
	 * Loads the logo art, then reads the stored options; initOption turns them into menu labels
	 * and writes them back.
	 */
	GameCanvas()
	{
		loading(0);
		loadOption();
		initOption();
	}

	protected void paint(Graphics g)
	{
		// The centre is worked out on the first paint, from the canvas size at that moment, and
		// cached.
		if(isFirst)
		{
			_cx = getWidth() / 2;
			_cy = getHeight() / 2;
			isFirst = false;
		}	
		switch(current)
		{
			case 0:
				drawLogo(g);
				break;
			case 1:
				drawTitle(g);
				break;	
			case 2:
				drawVillage(g);
				break;
			case 3:
				drawField(g);
				break;
			case 4:
				drawEnding(g);
				break;
		}
	}

	protected void keyPressed(int keyCode)
	{
		// The ending screen (4) has no case, so keys are ignored while it plays.
		switch(current)
		{
			case 0:
				keyLogo(keyCode);
				break;
			case 1:
				keyTitle(keyCode);
				break;		
			case 2:
				keyVillage(keyCode);
				break;
			case 3:
				keyField(keyCode);
		}
	}

	/**
	 * A slot that is already filled is left alone. loading nulls every slot first, so this only
	 * skips a second load of the same slot within one call. A failed load leaves the slot null.
	 */
	public void loadImg(int index, String path)
	{
		try
		{
			if(imgs[index] == null)
			{
				imgs[index] =  Image.createImage(path);
			}
		}
		catch(Exception ex)
		{
			System.out.println("Image loading error = " + path);
		}
	}

	/**
	 * Frees every image, then loads the common slots 0 to 4 plus the set for the given kind: 0
	 * logo, 1 title, 3 field. Kind 2, used by the village, gets only the common set.
	 */
	public void loading(int kind)
	{
		try
		{
			for(int x = 0; x < MAX_IMAGE; x++)
			{
				imgs[x] = null;
			}
			// Collecting after the slots are cleared means the old and new image sets are not held
			// at the same time.
			System.gc();
			
			loadImg(0, "/cursor.png");
			loadImg(1, "/words_s.png");
			loadImg(2, "/number.png");
			loadImg(3, "/words.png");
			loadImg(4, "/etc.png");	
			System.gc();	

			InputStream stream;

			switch(kind)
			{
				case 0:
					loadImg(6, "/widerthan.png");
					loadImg(7, "/ci.png");
					break;
				case 1:
					loadImg(8, "/title.png");
					break;
				case 3:
					loadImg(15, "/effect_recover_13_12.png");
					loadImg(16, "/tile.png");
					loadImg(19, "/player_move_16_30.png");
					loadImg(20, "/player_die.png");
					loadImg(21, "/player_act.png");
					loadImg(22, "/icon_12_12_12.png");
					loadImg(28, "/eff_target.png");
					loadImg(29, "/eff_jip2.png");
					loadImg(30, "/eff_ds.png");
					loadImg(32, "/eff_ca.png");
					System.gc();
					
					stream = null;
				
					// Picks the monster table for this field visit. Up to level 10 it is always
					// floor 0. Up to level 20 it is floor 0 or 1, with a roll of 2 turned into 1.
					// Above that any of 0 to 2 can come up. All three cases read the same map
					// file, so only monsterMap differs between floors.
					floor = getRandom(3);
					if(LEVEL <= 10)
					{
						floor = 0;
					}
					else if(LEVEL <= 20)
					{
						if(floor == 2)
						{
							floor = 1;
						}
					}
					
					switch(floor)
					{
						case 0:
							stream = getClass().getResourceAsStream("/paiyon0.map");	
							floor = 0;
							break;
						case 1:
							stream = getClass().getResourceAsStream("/paiyon0.map");
							floor = 1;
							break;
						case 2:
							stream = getClass().getResourceAsStream("/paiyon0.map");
							floor = 2;
							break;
					}
					// 48 x 48 tile bytes, row-major with 48 per row: a 6 x 6 grid of screens of 8
					// x 8 tiles each.
					maps = new byte[2304];		
					// each tile entry is two bytes; only the first one is kept
					for(int i = 0; i < 2304; i++)
					{
						maps[i] = (byte)stream.read();	
						stream.read();
					}
					stream.close();
					System.gc();
					break;
			}
			System.gc();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	void freeMonster()
	{
		for(int x = 28; x < 39; x++)
		{
			imgs[x] = null;
		}
		System.gc();
	}


	/**
	 * Returns 0 to size-1 by taking nextInt modulo size and flipping a negative remainder. For
	 * example, nextInt -7 with size 3 gives -1, which is returned as 1. A size of 0 returns 0
	 * instead of dividing by zero; resolveShot relies on this when minimum and maximum attack are
	 * equal.
	 */
	int getRandom(int size)
	{
		int ran = this.ran.nextInt();
		if(ran == 0 || size == 0)
		{
			return 0;
		}
		else
		{
			ran = ran % size; 
			if(ran < 0)
			{
				ran *= -1;
			}
			return ran;
		}
	}


	/**
	 * Half-width of the logo's horizontal wipe.
	 */
	static int logo_clips = 0;
	public void drawLogo(Graphics g)
	{
		// Clips to a band centred on _cx that widens by 10 px per side each frame. On a 176-wide
		// screen (_cx 88) it reaches 90 after 9 frames and is then held at 88. keyLogo resets it
		// so each logo wipes in again.
		g.setClip(_cx - logo_clips, 0, logo_clips<< 1, getHeight());
		if(logo_clips < _cx)
		{
			logo_clips += 10;
		}
		else
		{
			logo_clips = _cx;
		}

		switch(mode)
		{
			case 0:
				g.setColor(0xffffff);
				g.fillRect(0,0, getWidth(), getHeight());
				g.drawImage(imgs[6], _cx - imgs[6].getWidth() / 2, _cy - imgs[6].getHeight() / 2, 0);
				break;
			case 1:
				g.setColor(0x000000);
				g.fillRect(0,0, getWidth(), getHeight());
				g.drawImage(imgs[7], _cx - imgs[7].getWidth() / 2, _cy - imgs[7].getHeight() / 2, 0);	
				break;
		}
	}

	/**
	 * Each key moves on one step: from the first logo to the second, then to the title, which gets
	 * its images and starts sound 0.
	 */
	public void keyLogo(int keyCode)
	{
		switch(mode)
		{
			case 0:
				mode = 1;
				logo_clips = 0;
				break;
			case 1:	
				mode = 0;
				current = 1;
				logo_clips = 0;
				loading(1);
				play(0);
				break;
		}
	}

	static String pressAny = "PRESS ANY KEY";
	/**
	 * Blink timer for the PRESS ANY KEY prompt.
	 */
	static long backup_time = 0, next_time = 0;
	static boolean isBlank = false;
	static int menu_cursor = 0;
	static int subtype = 0;
	/**
	 * Row 0 is the main menu, 1 the options, 2 the about text, 3 the no-save text, 4 to 24 the
	 * help pages and 25 the help footer. The first two labels of row 1 are rewritten by
	 * initOption; final only fixes the array reference, not its contents.
	 */
	static final String menus[][] = 
	{
		{"1.NEW GAME", "2.LOAD GAME","3.HELP","4.OPTIONS","5.ABOUT","6.EXIT"},
		{"1.SOUND-ON", "2.SPEED-FAST","3.CANCEL"},
		{"Ragnarok Archer", "Published by", "Example Media Inc.", "Developed by", "SAMPLE STUDIO", "Copyright(C)2005", "SAMPLE STUDIO.", "All rights reserved."},
		{"No saved data"},
		{"Help your", "Archer", "develop skills", "and experience", "by guiding"},
		{"her through", "various quests.", "", "", ""},
		{"CONTROLS", "Use the nav key", "or 2,4,6,8 to", "move the", "Archer."},
		{"Press FIRE or 5", "to Attack",  "# toggles the", "Game Menu", "* for Shortcut"},
		{"TOWN INFO", "Trade shop-", "Sell items here", "for zeny.", ""},
		{"Shop-", "Use zeny to", "buy items here.", "", ""},
		{"Kafra menu-", "Save, load,", "exit or change", "game settings", "here."},
		{"Field-", "Come here to", "fight monsters", "and find items", "for your quests."},
		{"SKILLS", "Each quest you", "complete will", "reward you with", "a skill."},
		{"Assign the skill", "of your choice", "to the Shortcut", "key (*) so you", "can use it easily"},
		{"in combat.", "", "", "", ""},
		{"1.Eye of Owl", "A passive", "skill to", "improve DEF",""},
		{"2.Double Straping", "A skill to shoot", "arrows magically.", "You don't need ", "to waste your"},
		{"arrows","","3.Charge Arrow", "A skill to imp", "rove your ATK."},
		{"It gives Impact", "damage to the", "enemy.", "", "4.Concentration"},
		{"A skill to imp", "rove your ATK",  "in maximum sca", "le for 10 sec.", ""},
		{"ITEMS", "There are 4 kinds", "of items in", "the game-","potions,"},
		{"quest items,","weapons and armor.", "To use an item,", "press FIRE", "or '5' to-"},
		{"-drink a potion", "-equip a weapon", "-equip armor","",""},
		{"-Arrow", "Archers can", "attack only", "after purcha", "sing arrows."},
		{"Note-", "Quest items are", "special items", "that cannot be",	"used or equipped."},
		{"*PREV 0CANCEL #NEXT"}
	};
	static boolean isSound = true;
	static boolean isSpeedFast = true;
	static String nowMenu[] = null;
	static int box_height = 0;
	/**
	 * Confirmation shown before a new game (menu_cursor 1) and before a Kafra load (kafraCursor
	 * 5); both key handlers read 1 as OK and 2 as cancel.
	 */
	static String szUserLoad[] = 
	{
		"Previous data",
		"will be deleted.",
		"Continue?",
		"(1.OK/2.CANCEL)"
	};
	/**
	 * Help page offset: the page shown is menus[4 + game_tip_progress], with the offset kept in 0
	 * to 20.
	 */
	static int game_tip_progress = 0;

	public void drawTitle(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0,0, getWidth(), getHeight());
		g.drawImage(imgs[8], _cx - imgs[8].getWidth() / 2, _cy - imgs[8].getHeight() / 2 - 20, 0);
		switch(mode)
		{
			case 0:
				next_time = System.currentTimeMillis();
				// Toggles the prompt every 500 ms, so it blinks at a fixed rate whatever the frame
				// speed.
				if(next_time - backup_time > 500)
				{
					isBlank = !isBlank;
					backup_time = next_time;	
				}
				if(isBlank)
				{	
					// Glyphs are 6 px wide, so subtracting half of length * 6 centres the text;
					// the 13 characters start 39 px left of centre.
					drawEnglish(pressAny, _cx - (pressAny.length() * 6) / 2, _cy + 35, g);
				}
				break;
			case 1:
				drawMenu(g);	
				break;
		}
	}

	/**
	 * The first key opens the main menu and stops the title sound; later keys go to keyMenu.
	 */
	public void keyTitle(int keyCode)
	{
		switch(mode)
		{
			case 0:
				mode = 1;
				nowMenu = menus[0];
				stop(false);
				break;
			case 1:
				keyMenu(keyCode);
				break;
		}
	}

	/**
	 * Makes the labels in menu row 1 match the flags, then stores the flags through saveOption,
	 * which also stops sound when it is off. Runs at startup and after each option toggle.
	 */
	public void initOption()
	{	
		if(isSound)
		{
			menus[1][0] = "1.SOUND-ON";
		}
		else
		{
			menus[1][0] = "1.SOUND-OFF";
			stop(true);
		}

		if(isSpeedFast)
		{
			menus[1][1] = "2.SPEED-FAST";
		}
		else
		{
			menus[1][1] = "2.SPEED-SLOW";
		}

		saveOption();
		System.gc();
	}

	/**
	 * menu_cursor 1 and 3 draw their own screens, and 5 uses a full-screen box. Every other case
	 * centres a 104-px-wide box sized for nowMenu at 15 px per line. With the six main entries the
	 * box is 6 * 15 + 14 = 104 px tall and starts 45 + 7 px above the centre.
	 */
	public void drawMenu(Graphics g)
	{
		int sy = 0;
		if(menu_cursor == 1)
		{
			 drawUserLoad(g);
			 return;
		}
		else if(menu_cursor == 3) 
		{
			drawHelp(g);
			return;
		}
		else if( menu_cursor == 5 ) {
			drawGameBox(0, 0, getWidth(), getHeight(), g);
		}
		else
		{
			drawGameBox(_cx - 52 , _cy - ((nowMenu.length * 15) >> 1) - 7, 104, nowMenu.length * 15 + 14, g);
		}
		// startY + 5 equals _cy minus half the text block, so the lines sit centred in the box
		// drawn above.
		int startY = _cy - ((nowMenu.length * 15) >> 1) - 5;
		int x = 0;

		sy = startY + 5;
		for(int i = 0; i < nowMenu.length; i++)
		{
			x = _cx - (nowMenu[i].length() * 6) / 2;

			drawEnglish(nowMenu[i], x, sy + i * 15 + 3 , g);
		}
	}

	/**
	 * Centres the four prompt lines at 15 px spacing, inside a box two pixels larger than the text
	 * area on each side.
	 */
	public void drawUserLoad(Graphics g)
	{
		drawGameBox(_cx - 50 - 2, _cy -((szUserLoad.length * 15) >> 1) - 5 - 2, 104, szUserLoad.length * 15 + 14, g);
		for(int i = 0; i < szUserLoad.length; i++)
		{
			drawEnglish(szUserLoad[i], _cx - (szUserLoad[i].length() * 6) / 2, _cy -((szUserLoad.length * 15) >> 1) + i * 15, g);
		}	
	}

	/**
	 * A fixed 128-wide box with the page footer at its bottom; the page lines are centred
	 * vertically the same way as in drawMenu.
	 */
	public void drawHelp(Graphics g)
	{
		drawGameBox(_cx - 64 - 2 , _cy - 54 - 2, 128, 115, g);
		drawEnglish(menus[25][0], _cx - (menus[25][0].length() * 6) / 2, _cy + 54 - 7, g);
		int startY = _cy - ((nowMenu.length * 15) >> 1) - 5;
		int x = 0;
		startY += 5;
		for(int i = 0; i < nowMenu.length; i++)
		{
			x = _cx - (nowMenu[i].length() * 6) / 2;
			drawEnglish(nowMenu[i], x, startY + i * 15 , g);
		}
	}

	/**
	 * menu_cursor records which sub-screen is open. Each sub-screen reads keys in its own way and
	 * returns to 0 (the main list) with its own cancel key.
	 */
	public void keyMenu(int keyCode)
	{
		switch(menu_cursor)
		{
			case 0:
				switch(keyCode)
				{
					// Opens the overwrite confirmation rather than starting at once; the new game
					// begins only when 1 is pressed there.
					case KEY_NUM1:
						nowMenu = menus[0];
						menu_cursor = 1;
						game_tip_progress = 0;
						break;
					// load falls back to NewGame when nothing usable was read. The current++ here
					// is overridden by setVillageMode, which sets current to 2.
					case KEY_NUM2:
						menu_cursor = 0;
						game_tip_progress = 0;
						current++;
						load();
						setVillageMode();			
						break;
					case KEY_NUM3:
						menu_cursor = 3;
						nowMenu = menus[4];
						break;
					case KEY_NUM4:
						nowMenu = menus[1];
						menu_cursor = 4;
						break;
					case KEY_NUM5:
						nowMenu = menus[2];
						menu_cursor = 5;
						break;
					case KEY_NUM6:
						stop(true);
						RagArcher._this.notifyDestroyed();
						break;
				}
				break;
			case 1:	
				switch(keyCode)
				{
					case KEY_NUM2:
						nowMenu = menus[0];
						menu_cursor = 0;
						game_tip_progress = 0;
						break;
					case KEY_NUM1:
						current++;
						NewGame();
						setVillageMode();
						nowMenu = menus[0];
						menu_cursor = 0;
						game_tip_progress = 0;
						break;	
				}
				break;
			case 2:
				menu_cursor = 0;
				nowMenu = menus[0];
				break;
			// * and # move through the help pages, held within 0 to 20 rather than wrapping; 0
			// returns to the main list.
			case 3:
				if(keyCode == KEY_STAR)
				{
					if(game_tip_progress > 0)
					{
						game_tip_progress--;
						nowMenu = menus[4 + game_tip_progress];
					}
				}
				else if(keyCode == KEY_POUND)
				{
					if(game_tip_progress < 20)
					{
						game_tip_progress++;
						nowMenu = menus[4 + game_tip_progress];
					}
				}
				else if(keyCode == KEY_NUM0)
				{
					menu_cursor = 0;
					nowMenu = menus[0];
					game_tip_progress = 0;
				}
				break;
			// Each toggle goes through initOption, so the label and the stored option change
			// together.
			case 4:
				switch(keyCode)
				{
					case KEY_NUM1:
						isSound = !isSound;
						initOption();
						System.gc();
						break;
					case KEY_NUM2:
						isSpeedFast = !isSpeedFast;
						initOption();
						System.gc();
						break;
					case KEY_NUM3:
						menu_cursor = 0;
						nowMenu = menus[0];
						break;	
				}
				break;
			// Any key leaves the about screen.
			case 5:
				nowMenu = menus[0];
				menu_cursor = 0;
				break;
			case 6:
				stop(true);
				RagArcher._this.notifyDestroyed();
				break;
		}
	}

	/**
	 * Player position in pixels inside the current 128x128 screen; sprites are drawn above this
	 * point.
	 */
	static int plX = 0, plY = 0;
	/**
	 * Frame counter for the player's current animation. Each action resets it and reads it in its
	 * own way.
	 */
	static int plAniTurn = 0;
	/**
	 * Time of the last resting regeneration tick.
	 */
	static long healCurrent = 0;
	static byte[] skillTurn = {5, 0, 8};

	/**
	 * Entered from the title, from the field's left exit and after death. Clears pending skill
	 * flags, concentration and effects so none of them carry into the next field visit.
	 * setQuestManager then picks the dialogue shown in mode 0 before the menu.
	 */
	void setVillageMode()
	{
		isDouble = 0;
		isCA = 0;
		con_time = 0;
		setEffect();
		vill_cursor = 0;
		vill_isSub = 0;
		mode = 0;
		current = 2;
		setQuestManager();
		loading(2);
		play(0);
	}

	/**
	 * Mode 0 shows the dialogue box, mode 1 the village menu.
	 */
	void drawVillage(Graphics g)
	{
		g.setColor(0, 0, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		switch(mode)
		{	
			case 0:
				questManager(g);
				break;	
			case 1:
				drawVillMenu(g);	
				break;
		}
	}

	void keyVillage(int keyCode)
	{
		switch(mode)
		{
			case 0:
				keyQuest(keyCode);
				break;
			case 1:
				keyVillMenu(keyCode);
				break;
		}
	}

	/**
	 * Seconds of concentration left. While it is nonzero, attack uses the skill's rate, and
	 * drawField counts it down once per second.
	 */
	int con_time = 0;
	/**
	 * Vertical scroll offset of the ending text; it starts at 128 and drops by 2 each frame.
	 */
	static int endingY = 128;
	static int ending_Mode = 0;
	static int endingRGB = 0;

	void setEnding()
	{
		current = 4;
		endingY = 128;
		ending_Mode = 0;
		endingRGB = 0;
	}

	/**
	 * Two phases. First the trigger[6] lines scroll up 2 px per frame at 10 px spacing. Then Thank
	 * you fades in from black by 10 per frame, drawn white once past 255. Past 400, on the 41st
	 * frame, the title screen is reloaded.
	 */
	void drawEnding(Graphics g)
	{
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		if(ending_Mode == 0)
		{
			endingY -= 2;	
			for(int i = 0; i < trigger[6].length; i++)
			{	
				drawEnglish(trigger[6][i], _cx - 64, _cy - 64 + endingY + i * 10, g);
			}
			// The scroll ends once the bottom of the text block, _cy - 64 + endingY + lines * 10,
			// has moved above the top of the screen.
			if(_cy - 64 + endingY + trigger[6].length * 10 < 0)
			{
				ending_Mode = 1;
			}
		}
		else
		{
			if(endingRGB > 255)
			{
				g.setColor(255, 255, 255);
			}
			else
			{
				g.setColor(endingRGB, endingRGB, endingRGB);
			}
			g.drawString("Thank you", _cx, _cy, Graphics.HCENTER | Graphics.TOP);
			endingRGB+= 10;
			if(endingRGB > 400)
			{
				ending_Mode = 0;
				loading(1);
				current = 1;
			}
		}
	}

	/**
	 * Village destinations, indexed by vill_cursor.
	 */
	static String villMenus[] = 
	{
		"FIELD",
		"TRADE SHOP",
		"STORE",
		"KAFRA SERVICE"
	};
	static int vill_cursor = 0;
	static int vill_isSub = 0;
	static byte vill_position[] = 
	{
		46, 124, 54, 61, 127, 42, 120, 118 
	};

	/**
	 * Shows only the selected destination, in a strip at the bottom of the screen.
	 */
	void drawVillCursor(Graphics g)
	{
		drawGameBox(_cx - 55 - 2, getHeight() - 18 - 2 - 2,  114, 22, g);
		drawEnglish(villMenus[vill_cursor], _cx - 50, getHeight() - 14 - 2, g);
	}

	/**
	 * vill_isSub 0 shows the destination strip; 1 (trade shop) and 2 (store) share drawStoreBase;
	 * 3 is the Kafra menu.
	 */
	void drawVillMenu(Graphics g)
	{	
		switch(vill_isSub)
		{
			case 0:
				drawVillCursor(g);
				break;
			case 1:
			case 2:
				drawStoreBase(g);	
				break;
			case 3:
				drawKafraMenu(g);
				drawQuit(g);
				break;
		}
	}

	static String quit = "(0)CANCEL";

	void drawQuit(Graphics g)
	{
		// quit is centred on _cx at 58 px below _cy; callers shift _cy to move it.
		drawGameBox(_cx - (quit.length() * 6) / 2 - 4, _cy + 58 - 11 - 1,quit.length() * 6 + 8, 12, g);
		drawEnglish(quit, _cx - (quit.length() * 6) / 2, _cy + 58 - 10, g);
	}

	/**
	 * Maps the keypad digits to game actions before asking the platform, so 2, 4, 6, 8 and 5 work
	 * on any device. 0 is returned as KEY_NUM0 itself so callers can test for cancel. Keys with no
	 * mapping fall through to getGameAction.
	 */
	int getNewGameAction(int keyCode)
	{
		int action = -1;
		switch(keyCode)
		{
			case KEY_NUM2:
				action = UP;
				break;
			case KEY_NUM0:
				action = KEY_NUM0;
				break;
			case KEY_NUM4:
				action = LEFT;
				break;
			case KEY_NUM5:
				action = FIRE;
				break;
			case KEY_NUM6:
				action = RIGHT;
				break;
			case KEY_NUM8:
				action = DOWN;
				break;
		}
		if(action == -1)
		{
			action = getGameAction(keyCode);
		}
		return action;
	}

	void keyVillMenu(int keyCode)
	{
		int action = getNewGameAction(keyCode);			

		switch(vill_isSub)
		{
			case 0:
				// RIGHT moves the cursor back and LEFT forward, both wrapping within the four
				// entries.
				switch(action)
				{
					case RIGHT:
						vill_cursor--;
						if(vill_cursor < 0)
						{
							vill_cursor = 3;
						}
						break;
					case LEFT:
						vill_cursor++;
						if(vill_cursor > 3)
						{
							vill_cursor = 0;
						}
						break;
					// FIRE on FIELD starts the field through setMap, which switches current to 3.
					// For the other entries vill_isSub takes the cursor value, so 1 opens the
					// trade shop, 2 the store and 3 Kafra.
					case FIRE:
						if(vill_cursor == 0)
						{
							setMap();
						}
						vill_isSub = vill_cursor;
						break;
				}
				break;
			case 1:	
			case 2:
				keyStoreList(keyCode);
				break;
			case 3:
				keyKafraMenu(keyCode);
				break;
		}
	}

	/**
	 * Entries 2 and 3 are relabelled from isSound and isSpeedFast on each draw.
	 */
	static String[] kafraMenus =
	{
		"SAVE",
		"LOAD",
		"SOUND ON",
		"SPEED FAST",
		"GAME EXIT"
	};
	
	/**
	 * Row 0 to 4 under the cursor; 5 means the load confirmation is open.
	 */
	static int kafraCursor = 0;

	void drawKafraMenu(Graphics g)
	{	
		// Cursor 5 draws the overwrite confirmation instead of the menu.
		if(kafraCursor == 5)
		{
			drawUserLoad(g);
			return;
		}
		// The labels are refreshed from the flags on every frame, so a toggle shows at once.
		if(!isSound)
		{
			kafraMenus[2] = "SOUND OFF";	
			System.gc();
		}
		else
		{
			kafraMenus[2] = "SOUND ON";
		}
		if(!isSpeedFast)
		{	
			kafraMenus[3] = "SPEED SLOW";
		}
		else
		{	
			kafraMenus[3] = "SPEED FAST";
		}
		System.gc();
	
		drawGameBox(_cx - 50, _cy - 30, 100, 60, g);
		for(int i = 0; i < kafraMenus.length; i++)
		{
			drawEnglish(kafraMenus[i], _cx - ((kafraMenus[i].length() * 6) >> 1), _cy - 25 + i * 10, g);
		}
		drawCursor(0, _cx - ((kafraMenus[kafraCursor].length() * 6) >> 1) - 7, _cy - 25 + kafraCursor * 10, g);
	}
	
	void keyKafraMenu(int keyCode)
	{	
		// With the confirmation open, 1 loads the save and restarts village mode, and 2 closes it.
		// The key then also runs through the row handling below.
		if(kafraCursor == 5)
		{
			switch(keyCode)
			{
				case KEY_NUM1:
					load();
					kafraCursor = 0;
					setVillageMode();
					setVillMenu();
					break;
				case KEY_NUM2:
					vill_isSub = 0;
					kafraCursor = 0;
					setVillMenu();
					break;
			}
		}
		int action = getNewGameAction(keyCode);	
		switch(action)
		{
			case UP:
				if(kafraCursor > 0)
				{
					kafraCursor--;
				}
				break;
			case DOWN:
				if(kafraCursor < kafraMenus.length - 1)
				{
					kafraCursor++;
				}
				break;
			case FIRE:	
				switch(kafraCursor)
				{
					// The result is shown in the village dialogue box (mode 0); its next key goes
					// through keyQuest and setNextString.
					case 0:
						setBoxText(save() ? save_done : save_fail, -1, 5, _cx - 55, _cy - 10, 110, 14);
						setQuestString();
						mode = 0;
						break;
					// Only opens the confirmation; the load itself happens on 1 in the branch
					// above.
					case 1:
						kafraCursor = 5;
						break;
					case 2:
						isSound = !isSound;
						saveOption();
						break;
					case 3:	
						isSpeedFast = !isSpeedFast;		
						saveOption();
						break;
					case 4:
						stop(true);
						RagArcher._this.notifyDestroyed();
						break;
				}
				break;
		}
		// 0 leaves Kafra from any state and returns to the destination strip.
		if(keyCode == KEY_NUM0)
		{
			vill_isSub = 0;				
			kafraCursor = 0;
			setVillMenu();
		}
	}

	/**
	 * Item indices the store sells: the three potions, arrows (9) and all equipment (10 to 17).
	 * Quest materials 3 to 8 are not listed, so they can only be sold.
	 */
	static final byte[] storeList = 
	{
		0, 1 , 2, 9, 10, 11, 12, 13, 14, 15, 16, 17
	};
	static String[] menuString = 
	{
		"Zeny",
		"Weight"
	};
	/**
	 * Fixed labels stored as char arrays for the length form of drawEnglish. The blanks in Weight
	 * leave room for the right-aligned current weight before the slash.
	 */
	static final char[][] vill_storeString = 
	{
		{'Z','e','n','y'},
		{'W','e','i','g','h','t',' ',' ',' ',' ','/'},
		{'Q','u','a','n','t','i','t','y'},
		{'I','n','f','o'},
		{'H','P',' ','+'},
		{'A','T','K',' ','+'},
		{'D','E','F',' ','+'},
		{'N','o',' ','E','f','f','e','c','t'},
		{'S','P',' ','+'}
	};

	/**
	 * First of the four visible rows; storeCursor is the row within them.
	 */
	static int storeTop = 0;
	static int storeCursor = 0;

	/**
	 * storeTop is the first of 4 visible rows and storeCursor the row within them. The selected
	 * entry is storeTop + storeCursor.
	 */
	void drawStoreList(int sx, int sy, Graphics g)
	{
		// The store (vill_cursor 2) maps the visible row through storeList; the trade shop lists
		// every item, so its row is the item index.
		int selected = 0;
	
		if(vill_cursor == 2)
		{
			selected = storeList[storeTop + storeCursor];
		}
		else
		{
			selected = storeTop + storeCursor;
		}

		int last_pos_row = 0;

		// Rows are drawn from storeTop up to last_pos_row at 10 px spacing, each with its price
		// right-aligned at sx + 110.
		if(vill_cursor == 2)
		{
			if(storeList.length - storeTop < 4)
			{
				last_pos_row = storeList.length - storeTop;
			}
			else
			{
				last_pos_row = 4 + storeTop;
			}
			for(int i = storeTop; i < last_pos_row; i++)
			{
				drawEnglish(item_names[storeList[i]], sx, sy + (i - storeTop) * 10, g);
				// Arrows are sold in bundles of 50, so their price is multiplied by 50: 5 zeny
				// each shows as 250.
				if(storeList[i] == 9)
				{
					drawNumber(item_value[storeList[i] * 4] * 50, sx + 110, sy + (i - storeTop) * 10, g, 1, false);
				}
				else
				{
					drawNumber(item_value[storeList[i] * 4], sx + 110, sy + (i - storeTop) * 10, g, 1, false);
				}
			}
		}
		else
		{
			if(item_names.length - storeTop < 4)
			{
				last_pos_row = storeList.length - storeTop;
			}
			else
			{
				last_pos_row = 4 + storeTop;
			}
			for(int i = storeTop; i < last_pos_row; i++)
			{
				drawEnglish(item_names[i], sx, sy + (i - storeTop) * 10, g);
	 			// The trade shop pays half price, with arrows again counted per 50: 50 arrows sell
	 			// for 125 and a BOW for 250.
	 			if(i == 9)
				{
					drawNumber(item_value[i * 4] * 50 >> 1, sx + 110, sy + (i - storeTop) * 10, g, 1, false);
				}
				else
				{
					drawNumber(item_value[i * 4] >> 1, sx + 110, sy + (i - storeTop) * 10, g, 1, false);
				}
			}
		}
		// The selection cursor sits just after the selected name, 6 px per character plus 2.
		drawCursor(1, sx + item_names[selected].length() * 6 + 2, sy + storeCursor * 10 + 2, g);
	}

	void keyStoreList(int keyCode)
	{
		int action = getNewGameAction(keyCode);
		int last = 0;
		int selected = 0;

		if(vill_cursor == 2)
		{
			last = storeList.length - 1;
			selected = storeList[storeTop + storeCursor];
		}
		else
		{
			last = item_names.length - 1;	
			selected = storeTop + storeCursor;
		}

		switch(action)
		{
			// UP moves the cursor within the visible rows and scrolls storeTop once the cursor is
			// on row 0.
			case UP:
				if(storeCursor == 0)
				{
					if(storeTop != 0)
					{
						storeTop--;
					}
				}
				else
				{
					storeCursor--;
				}
				return;
			case DOWN:
				// DOWN stops at the last entry. Otherwise the cursor moves down to row 3, after
				// which storeTop scrolls instead.
				if(storeTop + storeCursor == last)
				{
				}
				else
				{
					if(storeCursor == 3)
					{
						storeTop++;				
					}
					else
					{
						storeCursor++;
					}
				}
				return;
			case FIRE:
				if(vill_cursor == 2)
				{
					// Buying. Arrows cost 50 times their price and weigh 50 times their weight, so
					// a bundle needs 250 zeny and 250 free weight. Other items need one price and
					// one unit of weight. A failed check breaks out before createWeight and leaves
					// the inventory unchanged.
					if(ZENY >= item_value[selected * 4])
					{
						if(selected == 9)
						{
							if(ZENY >= (item_value[selected * 4] * 50) && (WEIGHT + item_value[selected * 4 + 1] * 50 <= getMaxWeight()))
							{
								item_have[selected]+= 50;
								ZENY -= item_value[selected * 4] * 50;
							}
							else
							{
								break;
							}
						}
						else
						{
							if(WEIGHT + item_value[selected * 4 + 1] <= getMaxWeight())
							{
								item_have[selected]++;
								ZENY -= item_value[selected * 4];
							}
							else
							{
								break;
							}
						}
						createWeight();
					}
				}
				else
				{
					// Selling. Arrows go only in full bundles of 50 and pay 125. Other items go
					// one at a time for half price rounded down; for example, WOOD priced at 8
					// pays 4.
					if(item_have[selected] > 0)
					{
						if(selected == 9)
						{
							if(item_have[selected] >= 50)
							{	
								item_have[selected]-= 50;
								ZENY += item_value[selected * 4] * 50 / 2;
							}
						}
						else
						{
							item_have[selected]--;
							ZENY += item_value[selected * 4] / 2;
						}
						createWeight();
					}
				}
				break;
		}
		// 0 leaves the list and resets its scroll, so it reopens at the top.
		if(keyCode == KEY_NUM0)
		{
			storeCursor = 0;
			storeTop = 0;
			setVillMenu();
		}
		// Runs after every key, so selling the last copy of an equipped item also unequips it.
		initNowArm();
	}

	// nowArm holds item index + 1, 0 means nothing equipped
	void initNowArm()
	{
		for(int i = 0; i < 2; i++)
		{
			// Slot 0 is the weapon and slot 1 the armour; the stored value minus 1 is the item
			// index checked here.
			if(nowArm[i] != 0 && item_have[nowArm[i] - 1] <= 0)
			{
				nowArm[i] = 0;
			}
		}
	}

	void drawStoreBase(Graphics g)
	{
		// Moves _cy up 5 px for the whole panel and restores it at the end, so every helper called
		// in between lays out around the shifted centre.
		int backup_cy = _cy;
		_cy -= 5;
		g.setColor(0xffffff);
		g.fillRect(_cx - 61, _cy -  51, 122, 103);
		g.setColor(200, 0, 0); 
		g.fillRect(_cx - 60, _cy - 50, 120, 101);
		g.setColor(0xffffff);
		g.drawLine(_cx - 60, _cy -  25, _cx - 60 + 120, _cy - 25);
		g.drawLine(_cx - 60, _cy + 27, _cx - 60 + 120, _cy + 27);
		for(int i = 0; i < 2; i++)
		{
			drawEnglish(vill_storeString[i], _cx - 48, (_cy - 50) + 3 + i * 10, vill_storeString[i].length, g);
		}
		drawNumber(ZENY, _cx + 42, (_cy - 50) + 3, g, 1, false);
		// Draws cell 25 of the uppercase strip, the glyph drawEnglish uses for Z, at the Zeny
		// value's right edge.
		drawImage(imgs[3], _cx + 42, (_cy - 50) + 3, 150, 0, 6, 9, g);
		drawNumber(WEIGHT, _cx - 48 + 60, (_cy - 50) + 13, g, 1, false);
		drawNumber(getMaxWeight(), _cx - 48 + 66, (_cy - 50) + 13, g, 0, false);

		drawEnglish(vill_storeString[2], _cx - 48 , (_cy + 29), vill_storeString[2].length, g);
		drawEnglish(vill_storeString[3], _cx - 48 , (_cy + 39), vill_storeString[3].length, g);
		int selected = 0;
		// Trade shop rows are item indices and store rows go through storeList, the same as in
		// drawStoreList.
		if(vill_cursor == 1)	
		{
			selected = storeTop + storeCursor;
		}
		else
		{
			selected = storeList[storeTop + storeCursor];	
		}
			
		drawNumber(item_have[selected], _cx + 50 - 8, (_cy + 29), g, 1, false);	

		// The third column of item_value picks the info line: 0 is HP + with the value, 4 is SP +
		// with the value, 1 is No Effect, 2 is ATK + and 3 is DEF +, both with the value. Arrows
		// (type 5) get no line.
		switch(item_value[selected * 4 + 2])
		{
			case 0:
			case 4:
				if(item_value[selected * 4 + 2] == 0)
				{
					drawEnglish(vill_storeString[4], _cx - 11 , (_cy + 39), vill_storeString[4].length, g);
				}
				else
				{		
					drawEnglish(vill_storeString[8], _cx - 11 , (_cy + 39), vill_storeString[4].length, g);
				}
				drawNumber(item_value[selected * 4 + 3], _cx + 42, (_cy + 39), g, 1, false);
				break;
			case 1:
				drawEnglish(vill_storeString[7], _cx - 11 , (_cy + 39), vill_storeString[7].length, g);
				break;
			case 2:
				drawEnglish(vill_storeString[5], _cx - 11 , (_cy + 39), vill_storeString[5].length, g);
				drawNumber(item_value[selected * 4 + 3], _cx + 42, (_cy + 39), g, 1, false);
				break;
			case 3:
				drawEnglish(vill_storeString[6], _cx - 11 , (_cy + 39), vill_storeString[6].length, g);
				drawNumber(item_value[selected * 4 + 3], _cx + 42, (_cy + 39), g, 1, false);
				break;
		}
		drawStoreList(_cx - 55, _cy - 23, g);

		_cy = backup_cy;
	}

	/**
	 * State of the single paged message box shared by the village dialogue and the field messages:
	 * the full text, the current page and where the next page starts.
	 */
	static char[] triggerText = null;
	static char[][] quest_buf = null;
	static int nextOffset = 0;	
	static int face = 0;
	/**
	 * Box rectangle in screen pixels; the speaker tag is drawn 20 px above y.
	 */
	static int x, y, w, h;
	/**
	 * Opening-animation frames left. The box grows while this is above 0, and both text and keys
	 * wait for it to reach 0.
	 */
	static int step;
	static int boxStep = 0;

	/**
	 * Sizes the page buffer from the box as (h - 4) / 10 rows of (w - 10) / 6 characters. The
	 * usual 110x40 dialogue box gives 3 rows of 16, and a 110x14 box gives 1 row of 16. Callers
	 * run setQuestString afterwards to fill the first page.
	 */
	void setBoxText(String text, int face, int step, int x, int y, int w, int h)
	{
		triggerText = new char[text.length()];
		text.getChars(0, text.length(), triggerText, 0);
		nextOffset = 0;
		// Static fields set through this; there is only one box.
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.face = face;
		this.step = step;
	
		quest_buf = new char[(h - 4)/ 10][(w - 10) / 6];
	}

	boolean isNextBox()
	{
		// True while part of the text has not been paged in yet.
		if(nextOffset < triggerText.length)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Set when the box finishes opening; keyFieldMessageBox ignores keys while it is 0 and for 500
	 * ms after it is set.
	 */
	static long messageTime = 0;
	/**
	 * Speaker names indexed by the face values in the quest arrays; face -1 draws no tag.
	 */
	static String[] faceName =
	{
		"",
		"Daeun",
		"Grandma",
		"Gaeho",
		"Scholar",
		"Hunter",
		"Luna"
	};

	void drawQuestBox(Graphics g)
	{
		// The box height is (h/2 >> step) * 2 + 4 around the box's vertical centre, so it opens
		// out from a line. With h 40, step 5 gives 4 px, step 2 gives 14 px and step 0 gives the
		// full 44 px.
		int _y = this.y + (h >> 1) - (((h >> 1) >> step));
		drawGameBox(x - 2, _y - 2, w + 4, ((h >> 1) >> step) * 2 + 4, g);

		if(face == 6)
		{
			drawGameBox(x, y - 20, faceName[6].length() * 6 + 10, 16, g);
			drawEnglish(faceName[6], x + 4, y - 20 + 4, g);
		}
		else if(face != -1)
		{
			drawGameBox(x, y - 20, faceName[face].length() * 6 + 10, 16, g);
			drawEnglish(faceName[face], x + 4, y - 20 + 4, g);
		}	
		// Text is drawn only once the box is fully open.
		if(step == 0)
		{
			for(int i = 0; i < quest_buf.length; i++)
			{
				drawEnglish(quest_buf[i], x + 5, y + 2 + i * 10, quest_buf[i].length, g);
			}
		}
		// Each paint takes one off step, so opening lasts as many frames as the step passed in,
		// usually 5.
		if(step != 0)
		{
			step--;
			if(step == 0)
			{
				messageTime = System.currentTimeMillis(); 
			}
		}
	}

	// ';' in the text forces a line break
	void setQuestString()
	{
		char ch;
		// Fills one page starting at nextOffset. A row ends when it is full, at a semicolon (which
		// is used up), or at the end of the text. The last two cases write a newline so
		// drawEnglish stops there and older characters later in the row stay hidden. Once the text
		// runs out, every following row gets a newline in its first cell and draws empty.
		for(int y = 0; y < quest_buf.length; y++)
		{
			for(int x = 0; x < quest_buf[0].length; x++)
			{
				if(nextOffset >= triggerText.length)
				{
					quest_buf[y][x] = '\n';
					break;
				}
				// With 16 columns, You should. But please be careful! puts You should. But  in row
				// 0, please be carefu in row 1 and l! in row 2.
				ch = triggerText[nextOffset];
				if(ch == ';')
				{
					quest_buf[y][x] = '\n';
					nextOffset++;
					break;
				}
				else
				{
					quest_buf[y][x] = ch;
				}
				nextOffset++;
			}
		}
	}

	/**
	 * Speaker face for each intro line, indexed [questNo][triggerNo], one entry per line of the
	 * matching trigger row.
	 */
	static byte[][] questTriggerArray = 
	{
		{3,2,6,2,3,6,3,6,3,6},
		{6,5,6,5,6,5,6,5,6,5,6,5},
		{3,6,3,6,3,6,3,6,3,6,3},
		{2,6,2,6,2,6,2,6},
		{1,6,1,6,1,6,1,6,1,6,1,6,1,6,1,6,1},
		{2,6,2,6,2,6,2,6,6,4,6,4,6,4,6,4,6}
	};
	/**
	 * Speaker face for each quest's reminder line in notSolution.
	 */
	static byte[] questNotArray = 
	{
		3,5,3,2,1,4,3
	};
	/**
	 * Two speaker faces per quest for the completion lines, indexed questNo * 2 + triggerNo.
	 */
	static byte[] questCompArray = 
	{	
		3,0,5,0,0,3,2,0,1,0,4,0
	};
	/**
	 * Index 0 to 5 of the current quest.
	 */
	static int questNo = 0;
	/**
	 * Quest stage: 0 intro dialogue pending, 1 in progress, 2 completion dialogue, 3 finished and
	 * waiting for the level needed by the next quest.
	 */
	static int questIng = 0;
	void setQuestManager()
	{
		// A finished quest opens the next one once LEVEL reaches 8, 15, 22, 28 or 34 for quests 0
		// to 4. Until then, and always after quest 5, a short PAYON caption is shown with
		// quest_Str set to null, so the next key goes straight to the menu.
		if(questIng > 2)
		{
			switch(questNo)
			{
				case 0:
					if(LEVEL >= 8)
					{
						questNo++;
						questIng = 0;
					}
					break;
				case 1:
					if(LEVEL >= 15)
					{
						questNo++;
						questIng = 0;
					}
					break;
				case 2:
					if(LEVEL >= 22)
					{
						questNo++;
						questIng = 0;
					}
					break;
				case 3:
					if(LEVEL >= 28)
					{
						questNo++;
						questIng = 0;
					}
					break;
				case 4:
					if(LEVEL >= 34)
					{
						questNo++;
						questIng = 0;
					}
					break;
			}
			if(questIng != 0)
			{
				String str = "PAYON";
				int _w = str.length() * 6 + 10;
				setBoxText(str, -1, 5, _cx - (_w >> 1), _cy - 8, _w, 14);
				setQuestString();
				quest_Str = null;
				mode = 0;
				return;
			}
		}

		// A new quest starts its intro with the first trigger line in the 110x40 box near the
		// bottom of the playfield.
		if(questIng == 0)
		{
			quest_Str = trigger[questNo];
			setBoxText(quest_Str[0], questTriggerArray[questNo][0], 5, _cx - 55, _cy + 50 - 40, 110, 40);
			setQuestString();
			triggerNo = 0;	
			mode = 0;
		}
		else if(questIng == 1)
		{
			// Checks whether the quest can be handed in. Quest items and kill counters are used up
			// here, and the quest's skill is unlocked by raising SKILLS from -1 to level 0. Quest
			// 3 pays 30000 zeny instead, and quest 5 gives nothing here.
			int isComp = 0;
			switch(questNo)
			{
				case 0:
					if(questKillNo >= 30)
					{
						questKillNo = 0;
						SKILLS[0] = 0;
						isComp = 1;
					}
					break;
				case 1:
					if(item_have[4] >= 50)
					{
						item_have[4] -= 50;	
						SKILLS[1] = 0;
						isComp = 1;
					}
					break;
				case 2:
					if(item_have[8] >= 20)
					{
						item_have[8] -= 20;
						isComp = 1;
						SKILLS[2] = 0;
					}
					break;
				case 3:
					if(item_have[5] >= 30)
					{
						item_have[5] -= 30;
						ZENY += 30000;
						isComp = 1;
					}
					break;
				case 4:
					if(questKillNo >= 20 && horongKillNo >= 20)
					{
						questKillNo = 0;
						horongKillNo = 0;
						SKILLS[3] = 0;
						isComp = 1;
					}
					break;
				case 5:
					if(questKillNo >= 20)
					{
						questKillNo = 0;
						isComp = 1;
					}
					break;
			}
			// Success shows the completion lines and moves to stage 2; otherwise the single
			// reminder line is shown and the stage stays 1.
			if(isComp == 1)
			{
				quest_Str = Solution[questNo];
				setBoxText(quest_Str[0], questCompArray[(questNo * 2)], 5, _cx - 55, _cy + 50 - 40, 110, 40);
				setQuestString();
				triggerNo = 0;
				questIng = 2;
				mode = 0;
			}
			else
			{	
				setBoxText(notSolution[questNo], questNotArray[questNo], 5, _cx - 55, _cy + 50 - 40, 110, 40);	
				setQuestString();
				triggerNo = 0;
				mode = 0;
				questIng = 1;
			}	
		}
	}

	/**
	 * Intro dialogue per quest, one line per box. Row 6 is the ending scroll, drawn line by line
	 * by drawEnding, with the empty strings acting as spacers.
	 */
	static final String trigger[][] =
	{	
		{
			"Attack! Monsters attack! Archers, make the defense line!", 
			"Luna, It seems monsters attack the village again.", 
			"Are you sure? I have to go out and help them this time!",
			"You should. But please be careful!",
			"Hoy, who's there?",
			"Well, I'm an archer. Anything to help?",
			"I don't think there's anything you can help, kid!",
			"What, are you disregarding me as archer?", 
			"Hm...So get me 30 head of monsters to start with.",
			"Only 30! No problem, wait here!"
		},

		{
			"Are you a \u2026 hunter?", "Yes, I'm a hunter form Payon.",
			"What brings you here?",
			"(Rude kid..) It's confidential.",
			"I'm training myself for shooing arrows. Can you help?",
			"(You rascal!)You know, good archer should be a good arrow maker.",
			"Is it so?",
			"Go get 50 pieces of wood sticks for arrows.",
			"Jesus... 50?!!",
			"(Too much?) I'll give you rewards if you could.",
			"Promise me? OK! It's a piece of cake!",
			"Hey, you have to get back till the sunset!"
		},
		
		{
			"Luna, how's your training?",
			"Never be better! I mastered the skill Double strapping.",
			"You did? Great job!",
			"Thank you.", 
			"Have you ever heard the skill charge arrow?",
			"Yes, I have. Are you going to teach me?",
			"I will, if you do what the item shop guy asked.",
			"I'll do everything. Just tell me.",
			"Get 20 head of Zilcons and give them to him. You can get Zilcon from angelings.",
			"That's it? No problem, Heehaw!",
			"Luna! Angelings are dangerous, you should be more careful."
		},
		{
			"Luna, The day after tomorrow is the anniversary of your father.",
			"Already?", 
			"Get me some red-herb for the memorial ceremony.",
			"Sure grandma, how many do you need?",
			"about 30 will be enough.",
			"30 pieces of red-herb! Wait ma, I'll be back in a minute!!",
			"Careful, careful!",
			"Don't worry grandma!"
		},
		{
			"You must be Luna, are you?",
			"Yes I am.",
			"You know, I was once a star archer in the world!",
			"You already told me before.",
			"So...I'll teach you my secret skill if you go out with me tonight.",
			"Eh? You are of the age of my father!",
			"You will never find this handsome guy in this town!!",
			"I should get going now.",
			"Wait! Listen to me.",
			"You better be quick.", 
			"OK, seriously, I'll teach you the skill to elevate your concentration if you do me a favor.",
			"(Oh my!) Are you sure...??",
			"Catch 20 head of Egira and 20 piece of kerosene lamp for me.",
			"(Fierce monsters...) Err...",
			"Well, if too hard, it's ok to give up.",
			"No way. You keep the promise",
			"I will. 20 each!"
		},
		{
			"Luna, have you heard?",
			"What's up, grandma!",
			"They say there gonna be a monster hunting competition.",
			"Are you sure?",
			"They sent me invitation although I can't participate this time.",
			"Can I go instead?",
			"You want? Take it and visit the monster scholar.",
			"OK.",
			"Sir, I'm here to participate in the competition.",
			"Competition? ... You need the official invitation for it.",
			"Here, I have it.",
			"I'll tell you the rule. I say only once, listen carefully.",
			"Yes, sir!",
			"The first one who catches the 20 piece of the legendary foxes' tail will win the competition.",
			"The legendary old fox?!!",
			"Yes, that one. Get going. It's already started.",
			"Gee...well...ok, I go now. (It's not a joke!)"
		},
		{
			"Yahoo!!",
			"",
			"I am the winner",
			"",
			"of the monster",
			"",
			"hunting",
			"",
			"competition!!",
			"",
			"Moreover,",
			"",
			"The monster",
			"",
			"scholar cheered",
			"",
			"me.",
			"",
			"He even said",
			"",
			"he had more",
			"",
			"jobs for me.",
			"",
			"I learned many",
			"",
			"things for",
			"",
			"short time.",
			"",
			"I'm so",
			"",
			"excited!!",
			"",
			"Am I a true",
			"",
			"archer?",
			"",
			"I have to",
			"",
			"go to grandma",
			"",
			"and please her",
			"",
			"with it.",
			"",
			"She will",
			"",
			"love it.",
			"",
			"Now,",
			"",
			"I'll fight",
			"",
			"for the master",
			"",
			"archer for",
			"",
			"my father.",
			"",
			"Cheers!!"
		}
	};	

	/**
	 * One reminder line per quest, shown while it is in progress.
	 */
	static final String[] notSolution =
	{	
		"Are you fleeing from the monsters?? Likewise!",
		"You do know how to shoot arrows, don't you?",
		"How was angeling? Are you OK?",
		"I think we need some more.",
		"Date with me is easier way!!",
		"It seems no one get 20 tails yet."
	}; 

	/**
	 * Completion lines. setNextString shows the last line of each row alone, in a small box with
	 * no speaker.
	 */
	static final String[][] Solution = 
	{
		{
			"I've heard you are the daughter of the master archer ?Volt! I'll give it to you, it will help you a lot to be a master.",
			"Take the Eye of Owl!"
		},
		{
			"Bravo! A-chch\u2026 re\u2026ward? Shoot! Take this. You can shoot even without arrows.",
			"Take Double S!" 	
		},
		{
			"Fast worker you are. Thank you!", 
			"How was angeling? Item shop guy told me you've done excellent job. Here, it's a skill to make distance from monsters.",
			"Take Charge Arrow!"
		},
		{
			"Now we can have the memorial ceremony. Well done. This is a pocket money. Don't be late for the ceremony!",
			"Take 30000Zeny.!"
		},
		{
			"You are so frightening girl!! Here, take what you want!", 
			"Take Concentration Elevation"
		},
		{
			"My god, it's unbelievable! You are the winner? Anyway this is your prize!",
			"Take Arrow shower."
		}
	};

	/**
	 * Lines of the dialogue in progress, or null for a single caption.
	 */
	static String[] quest_Str = null;
	static int triggerNo = 0;
	/**
	 * Kill counter for quest 0, for monster 8 in quest 4 and for monster 10 in quest 5;
	 * horongKillNo counts monster 9 for quest 4.
	 */
	static int questKillNo = 0;
	static int horongKillNo = 0;
	/**
	 * Runs when the current box has no pages left, and moves to the next line or back to the menu.
	 */
	void setNextString()
	{
		// A reminder is a single box, so it returns to the menu without changing questIng.
		if(questIng == 1)
		{
			mode = 1;
			return;
		}
		triggerNo++;
		if(quest_Str == null)
		{
			mode = 1;
			setVillMenu();				
		}
		else
		{	
			if(triggerNo < quest_Str.length)
			{
				// Picks the speaker face from the array that matches the quest stage.
				if(questIng == 2 && triggerNo == quest_Str.length - 1)
				{
					setBoxText(quest_Str[triggerNo], -1, 5, _cx - 55, _cy - 8, 110, 16);
				}
				else if(questIng == 1)
				{
					setBoxText(quest_Str[triggerNo], questNotArray[questNo], 5, _cx - 55, _cy + 50 - 40, 110, 40);
				}
				else if(questIng == 0)
				{
					setBoxText(quest_Str[triggerNo], questTriggerArray[questNo][triggerNo], 5, _cx - 55, _cy + 50 - 40, 110, 40);
				}
				else if(questIng == 2)
				{
					setBoxText(quest_Str[triggerNo], questCompArray[questNo * 2 + triggerNo], 5, _cx - 55, _cy + 50 - 40, 110, 40);
				}
				setQuestString();
			}
			else
			{
				// After the last line the quest moves to its next stage. Finishing the completion
				// dialogue of quest 5 starts the ending instead of the menu.
				questIng++;
				mode = 1;
				if(questIng > 2)
				{
					if(questNo == 5)
					{
						setEnding();
						return;
					}
				}
				setVillMenu();
			}
		}
	}

	void questManager(Graphics g)
	{
		drawQuestBox(g);
	}

	void setVillMenu()
	{
		vill_cursor = 0;
		vill_isSub = 0;
	}


	void keyQuest(int keyCode)
	{
		// Keys are ignored while the box is still opening.
		if(step != 0)
		{
			return;
		}
		if(isNextBox())
		{
			setQuestString();
		}
		else
		{
			setNextString();
		}
		System.gc();
	}
		
	void setMap()
	{	
		// Entering the field: loads the field art and map, shows the quest goal over a black
		// screen while a quest is in progress, places the player and spawns monsters.
		loading(3);
		current = 3;
		mode = 0;
		turn = 0;

		if(questIng == 1)
		{	
			setFieldMessageBox(questInfo[questNo], _cx - 50, _cy - 15, 100, 30, 5);
			isInfoMode = true;
		}
		plAniTurn = 0;
		action = 0;
		dir = 3;

		// The first pair of assignments is replaced at once. The field always starts on screen
		// column 0, row 1, whose left edge availableMoveTile treats as the way back to the
		// village.
		MAPX = 0;
		MAPY = 0;

		MAPX = 0;
		MAPY = 1;
		plX = 16;
		plY = 64;
		dir = 1;	
		initMon();
		play(1);
	}

	/**
	 * Shots left for double strafe; the shortcut sets it to 1, which gives two shots.
	 */
	static int isDouble = 0;
	static int isCA = 0;
	/**
	 * Facing: 0 left, 1 right, 2 up, 3 down.
	 */
	static int dir = 0;
	/**
	 * Player state: 0 idle, 1 walking, 4 normal shot, 5 double strafe shot, 6 charge arrow shot, 7
	 * hit, 8 dying, 9 resting, 10 aiming. Values 2 to 8 block input in keyChar.
	 */
	static int action = 0;

	void drawField(Graphics g)
	{
		switch(mode)
		{
			case 0:
				g.setColor(0,0,0);
				g.fillRect(0,0, getWidth(), getHeight());
				drawMap(g);
				drawMonster(g);
				drawChar(g);
				// Walking out through the village exit inside drawChar switches current to 2; the
				// remaining field layers are skipped for that frame.
				if(current == 2)
				{	
					return;
				}
				drawEffect(g);	
				drawUI(g);
				// Concentration shows an icon in the top right and loses one second each time a
				// full second has passed since the last tick.
				if(con_time != 0)
				{
					nowTime = System.currentTimeMillis();
					g.drawImage(imgs[29], _cx + 64 - imgs[29].getWidth(), _cy - 64, 0);
					if(nowTime - backupTime > 1000)
					{
						con_time--;
						backupTime = nowTime;
					}
				}	
				break;	
			case 1:
				drawStatusMenu(g);	
				break;
			// The black background is used only for the quest goal shown when entering the field;
			// other messages overlay the game.
			case 2:
				if(isInfoMode)
				{
					g.setColor(0,0,0);
					g.fillRect(0,0, getWidth(), getHeight());
				}
				drawFieldMessageBox(g);
				break;	
		}
	}

	void keyField(int keyCode)
	{
		int action = -1;
		// Same keypad mapping as getNewGameAction, plus # and *, which keep their key codes so the
		// menu and the shortcut can test for them.
		switch(keyCode)
		{
			case KEY_POUND:
				action = KEY_POUND;
				break;
			case KEY_STAR:
				action = KEY_STAR;
				break;
			case KEY_NUM0:
				action = KEY_NUM0;
				break;
			case KEY_NUM2:
				action = UP;
				break;
			case KEY_NUM4:
				action = LEFT;
				break;
			case KEY_NUM5:
				action = FIRE;
				break;
			case KEY_NUM6:
				action = RIGHT;
				break;
			case KEY_NUM8:
				action = DOWN;
				break;
		}
		if(action == -1)
		{
			action = getGameAction(keyCode);
		}

		switch(mode)
		{
			case 0:
				// # opens the status menu; the key still reaches keyChar, which has no case for
				// it.
				if(action == KEY_POUND)
				{
					mode = 1;
				}
				keyChar(action);
				break;
			case 1:
				keyStatusMenu(action);	
				break;
			case 2:
				keyFieldMessageBox(action);
				break;
		}
	}


	/**
	 * Screen column and row in the 6 x 6 grid of the map.
	 */
	static int MAPX = 0, MAPY = 0;
	/**
	 * True while the quest goal box is shown on entering the field.
	 */
	static boolean isInfoMode = false;

	/**
	 * Draws the 8x8 tiles of screen (MAPX, MAPY); vx is the index of the screen's top-left tile,
	 * so screen (0,1) starts at 384. In the loop, y walks columns and x walks rows, so maps[vx + y
	 * + x * 48] is the tile in row x, column y. Tile value 0 is empty; value n draws cell n-1 of
	 * the 16-px tile strip.
	 */
	void drawMap(Graphics g)
	{
		notifyMapUpdate = false;
		int mapX = _cx - 64;
		int mapY = _cy - 64;
		int vx = MAPY * 48 * 8 + MAPX * 8;
		int mapNo = 0;
		for(int y = 0; y < 8; y++)
		{
			for(int x = 0; x < 8; x++)
			{
				mapNo = maps[vx + y + x * 48];
				if(mapNo != 0)
				{
					drawImage(imgs[16], mapX + y * 16, mapY + x * 16, (mapNo - 1) * 16, 0, 16, 16, g);
				}
			}
		}
	}

	/**
	 * Timer used by drawField for the one-second concentration tick.
	 */
	long nowTime = 0, backupTime = 0;
	static boolean notifyMapUpdate = true;
	/**
	 * Mode to go back to when a field message closes.
	 */
	static int nowMode = 0;

	/**
	 * Stores the mode only when no message is open, so a message raised over another one still
	 * returns to the mode from before both.
	 */
	void setFieldMessageBox(String text, int x, int y, int w, int h, int step)
	{
		setBoxText(text, -1, step, x, y, w, h);
		setQuestString();
		if(mode != 2)
		{
			nowMode = mode;
		}
		mode = 2;
	}

	void drawFieldMessageBox(Graphics g)
	{
		drawQuestBox(g);
	}

	void keyFieldMessageBox(int keyCode)
	{
		// Keys are ignored while the box is opening.
		if(step != 0)
		{
			return;
		}

		// Keys are also ignored until 500 ms after the box finished opening.
		if(System.currentTimeMillis() - messageTime < 500 || messageTime == 0)
		{
			return;
		}

		if(isNextBox())
		{
			setQuestString();
		}
		else
		{	
			// Closing clears isQuestMessage, which lets getRandomItem count kills and drop items
			// again.
			messageTime = 0;
			mode = nowMode;
			isInfoMode = false;
			isQuestMessage = false;
		}
		System.gc();
	}

	/**
	 * Open status page: 0 status, 1 skill, 2 equip, 3 item, 4 system.
	 */
	static int nowMenus = 0;

	void drawStatusMenu(Graphics g)
	{
		int backup_cy = _cy;
		// Shifts the centre up 5 px for the whole menu and restores it afterwards, as
		// drawStoreBase does.
		_cy -= 5;
		drawBase(g);
		switch(nowMenus)
		{	
			case 0:
				drawStatus(g);
				break;
			case 1:
				drawSkillStatus(g);
				break;
			case 2:
				drawEquip(g);	
				break;
			case 3:
				drawItem(g);	
				break;
			case 4:
				drawSystemMenu(g);
				break;
		}
		_cy = backup_cy;
	}

	void keyStatusMenu(int keyCode)
	{
		// 0 closes the menu. The key then still reaches the page handler, which has no case for
		// it.
		if(keyCode == KEY_NUM0)
		{
			mode = 0;
			nowMenus = 0;
		}

		// LEFT and RIGHT switch among the five pages with wrap-around; other keys go to the open
		// page.
		switch(keyCode)
		{
			case RIGHT:
				nowMenus++;
				if(nowMenus >= 5)
				{
					nowMenus = 0;
				}
				break;
			case LEFT:
				nowMenus--;
				if(nowMenus < 0)
				{
					nowMenus = 4;
				}
				break;
			default:
				switch(nowMenus)
				{
					case 0:
						keyStatus(keyCode);
						break;
					case 1:
						keySkill(keyCode);	
						break;	
					case 2:
						keyEquip(keyCode);
						break;
					case 3:
						keyItem(keyCode);
						break;
					case 4:
						keySystemMenu(keyCode);
						break;
				}
				break;
		}
	}
	/**
	 * Labels for the status pages. The blanks inside them leave room for numbers drawn over them.
	 * Rows 7 to 12 follow the stat order STR, VIT, INT, DEX, LUK, AGI used by drawStatus and
	 * keyStatus.
	 */
	static char[][] baseText = 
	{
		{'H','P',' ',' ',' ',' ','/'},
		{'S','P',' ',' ',' ',' ','/'},
		{'A','T','K'},
		{'D','E','F'},
		{'F','L','E',' ',' ',' ',' ','%'},
		{'C','R','I',' ',' ',' ',' ','%'},
		{'W','E','I','G','H','T',' ',' ',' ',' ',' ','/'},
		{'S','T','R'},
		{'V','I','T'},
		{'I','N','T'},
		{'D','E','X'},
		{'L','U','K'},
		{'A','G','I'},
		{'P','O','I','N','T'},
		{'0','-','C','L','O','S','E'}
	};

	char[][] statusMenu = 
	{
		{'S','T','A','T','U','S'},
		{'S','K','I','L','L'},
		{'E','Q','U','I','P'},
		{'I','T','E','M'},
		{'S','Y','S','T','E','M'}
	};

	/**
	 * Common frame of every status page: the title with arrows either side, HP, SP and CRI on the
	 * left, ATK, DEF and FLE on the right, then weight. Numbers drawn with type 1 are
	 * right-aligned at their x.
	 */
	void drawBase(Graphics g)
	{
		drawGameBox(_cx - 61 - 2, _cy - 51 - 2, 126, 106, g);  	
		int sy = _cy - 50;
		int baseX = _cx - 60;
		drawEnglish(statusMenu[nowMenus], baseX + 60 - (statusMenu[nowMenus].length * 6 >> 1), sy, statusMenu[nowMenus].length, g); 

		g.setColor(107,74,82);
		g.drawLine(baseX, sy + 10, baseX + 120, sy + 10);	
		drawCursor(1, baseX + 1, sy + 1, g, false);
		drawCursor(0, baseX + 114, sy + 1, g, false);
		sy += 10;
		drawEnglish(baseText[0], baseX + 5, sy + 2, baseText[0].length, g);
		drawNumber(HP, baseX + 5 + 35, sy + 2, g, 1, false);
		drawNumber(getMaxHP(), baseX + 5 + 35 + 6, sy + 2, g, 0, false);
		sy += 10;
		drawEnglish(baseText[1], baseX + 5, sy + 2, baseText[1].length, g);
		drawNumber(SP, baseX + 5 + 35, sy + 2, g, 1, false);
		drawNumber(getMaxSP(), baseX + 5 + 35 + 6, sy + 2, g, 0, false);
		sy += 10;
		drawEnglish(baseText[5], baseX + 5, sy + 2, baseText[5].length, g);
		drawNumber(getCritical(), baseX + 5 + 42 - 2, sy + 2, g, 1, false);
		sy += 10;
		// Goes back to the first stat row for the right-hand column.
		sy -= 30;
		drawEnglish(baseText[2], baseX + 70, sy + 2, baseText[2].length, g);
		drawNumber(getAtk(), baseX + 118, sy + 2, g, 1, false);	
		sy += 10;
		drawEnglish(baseText[3], baseX + 70, sy + 2, baseText[3].length, g);	
		drawNumber(getDef(), baseX + 118, sy + 2, g, 1, false);		sy += 10;
		drawEnglish(baseText[4], baseX + 70, sy + 2, baseText[4].length, g);		
		drawNumber(getFlee(), baseX + 70 + 42 - 2, sy + 2, g, 1, false);
		sy += 10;
		drawEnglish(baseText[6], baseX + 5, sy + 2, baseText[6].length, g);	
		drawNumber(WEIGHT, baseX + 5 + 66, sy + 2, g, 1, false);
		drawNumber(getMaxWeight(), baseX + 5 + 66 + 6, sy + 2, g, 0, false);
		sy += 10;

		g.drawLine(baseX, sy + 2, baseX + 120, sy + 2);	

		// drawQuit lays out 58 px below _cy; the +5 and -5 around it undo drawStatusMenu's shift,
		// so the cancel label sits where it does on other screens.
		_cy += 5;
		drawQuit(g);	
		_cy -= 5;   
	}
	/**
	 * HP, SP, WEIGHT and LEVEL are shorts and the stats are bytes; save widens them to int and
	 * load narrows them back.
	 */
	static short HP  = 0, SP = 0, WEIGHT = 0, LEVEL = 0;
	static int ZENY = 0;
	static int EXP = 0;
	static byte STR = 0;
	static byte VIT = 0;
	static byte INT = 0;
	static byte AGI = 0;  
	static byte DEX = 0;
	static byte LUK = 0;
	static byte SKILL_POINT = 0;
	static byte STATUS_POINT = 0;	



	/**
	 * Three of the six stats are visible: statusTop (0 to 3) scrolls the list and statusCursor is
	 * the row.
	 */
	void drawStatus(Graphics g)
	{	
		int sy = _cy - 50;
		int baseX = _cx - 60;
		byte value = 0;
		for(int i = statusTop; i < statusTop + 3; i++)
		{
			drawEnglish(baseText[7 + i], baseX + 10, sy + 55 + (i - statusTop) * 10, baseText[7 + i].length, g);
			switch(i)
			{
				case 0:
					value = STR;
					break;	
				case 1:
					value = VIT;
					break;
				case 2:
					value = INT;
					break;
				case 3:
					value = DEX;
					break;
				case 4:
					value = LUK;
					break;
				case 5:
					value = AGI;
					break;
			}	
			drawNumber(value, baseX + 10 + 24, sy + 55 + (i - statusTop) * 10, g, 0, false);
		}
		drawGameBox(baseX + 80, sy + 54 - 2, 38, 24, g);
		drawEnglish(baseText[13], baseX + 85, sy + 55, baseText[13].length, g);
		drawNumber(STATUS_POINT, baseX + 85 + baseText[13].length *  6, sy + 65, g, 1, false);
		drawCursor(0, baseX + 2, sy + 56 + statusCursor * 10, g);	
		g.setColor(107,74,82);
		g.drawLine(baseX, sy + 100 - 13, baseX + 120, sy + 100 - 13);	
		drawEnglish(helpStatus[statusTop + statusCursor], baseX + 5, sy + 100 - 11, g);
	}

	void keyStatus(int keyCode)
	{
		// FIRE spends one status point on the stat under the cursor; the other keys move and
		// scroll.
		switch(keyCode)
		{
			case UP:
				if(statusCursor > 0)
				{
					statusCursor--;
				}
				else
				{
					if(statusTop > 0)
					{
						statusTop--;
						statusCursor = 0;
					}
				}
				break;
			case DOWN:
				if(statusCursor < 2)
				{
					statusCursor++;
				}
				else
				{
					// statusTop stops at 3, so the last row shown is stat 5, AGI.
					if(statusTop + statusCursor < 5)
					{
						statusTop++;
						statusCursor = 2;
					}
				}
				break;
			case FIRE:
				if(STATUS_POINT <= 0)
				{
					return;	
				}
				switch(statusTop + statusCursor)
				{
					case 0:
						STR++;
						break;
					case 1:
						VIT++;
						break;
					case 2:
						INT++;
						break;
					case 3:
						DEX++;
						break;
					case 4:
						LUK++;
						break;
					case 5:
						AGI++;
						break;
				}
				STATUS_POINT--;
				break;
		}
	}
	
	static int statusCursor = 0;
	static int statusTop = 0;

	/**
	 * Scroll state of the skill page, three rows at a time.
	 */
	static int skillCursor = 0;
	static int skillTop = 0;
	static String skill_help = "SET(*) ";

	static final String passiv = "PASSIVE SKILL!!";

	static String[] helpStatus =
	{
		"ATK,WEIGHT Inc.",
		"HP Inc.",
		"SP,MAGIC Inc.",
		"DEF Inc.",
		"CRITICAL Inc.",
		"EVASION Inc."
	};

	/**
	 * A pair per skill, the long name for the status page and the short name for the HUD, at index
	 * skill * 2 and skill * 2 + 1.
	 */
	static final String[] skill_names = 
	{
		 "OWL.E","O.E", "DOUBLE.S","D.S", "CHARGE.A", "C.A", "CONCEN.E", "C.E"
	};

	/**
	 * A SKILLS value of -1 means locked; 0 to 10 is the learned level.
	 */
	void drawSkillStatus(Graphics g)
	{
		int sy = _cy - 50;
		int baseX = _cx - 60;
		for(int i = skillTop; i < skillTop + 3; i++)
		{
			drawEnglish(skill_names[i * 2], baseX + 10, sy + 55 + (i - skillTop) * 10, g);
			drawNumber(SKILLS[i], baseX + 10 + 54 + 3, sy + 55 + (i - skillTop) * 10, g, 0, false);
		}
		drawGameBox(baseX + 80, sy + 54 - 2, 38, 24, g);
		drawEnglish(baseText[13], baseX + 85, sy + 55, baseText[13].length, g);
		drawNumber(SKILL_POINT, baseX + 85 + baseText[13].length *  6, sy + 65, g, 1, false);
		drawCursor(0, baseX + 2, sy + 56 + skillCursor * 10, g);
		g.setColor(107,74,82);
		g.drawLine(baseX, sy + 100 - 13, baseX + 120, sy + 100 - 13);	

		drawEnglish(skill_help, baseX + 5, sy + 100 - 11, g);
		if(slots[0] != 0)
		{
			drawEnglish(skill_names[(slots[0] - 1) * 2], baseX + 5 + helpStatus.length * 6, sy + 100 - 11, g);
		}
	}

	void keySkill(int keyCode)
	{
		// * puts the skill under the cursor into shortcut slot 0 as skill index + 1. Locked skills
		// are ignored. Skill 0 only shows the passive notice, since it acts through getDef.
		if(keyCode == KEY_STAR)
		{
			if(SKILLS[skillTop + skillCursor] == -1)
			{
				return;	
			}
			if(skillTop + skillCursor != 0)
			{
				 slots[0] = (byte)(skillTop + skillCursor + 1);
			}
			else
			{
				setFieldMessageBox(passiv, _cx - 50, _cy - 8, 100, 16, current);
			}
			return;
		}

		switch(keyCode)
		{
			case UP:
				if(skillCursor > 0)
				{
					skillCursor--;
				}
				else
				{
					if(skillTop > 0)
					{
						skillTop--;
						skillCursor = 0;
					}
				}
				break;
			case DOWN:
				if(skillCursor < 2)
				{
					skillCursor++;
				}
				else
				{
					// skillTop stops at 1, so the window can reach skills 1 to 3.
					if(skillTop + skillCursor < 3)
					{
						skillTop++;
						skillCursor = 2;
					}
				}
				break;
			// FIRE raises an unlocked skill by one level, up to 10, for one skill point.
			case FIRE:
				if(SKILLS[skillTop + skillCursor] == -1)
				{
					return;
				}
				if(SKILL_POINT <= 0)
				{
					return;
				}
				if(SKILLS[skillTop + skillCursor] == 10)
				{
					return;
				}
				SKILLS[skillTop + skillCursor]++;
				SKILL_POINT--;
				break;
		}
	}

	/**
	 * Fixed order of ints. load reads the same order, so any change here makes older saves
	 * unreadable. The first save adds the record, which becomes id 1, and later saves overwrite id
	 * 1. Returns whether the record was written.
	 */
	boolean save()
	{
		try
		{
       		ByteArrayOutputStream baos = new ByteArrayOutputStream();
       		DataOutputStream dos = new DataOutputStream(baos);

       		dos.writeInt(WEIGHT);
       		dos.writeInt(ZENY);
       		dos.writeInt(LEVEL);
       		dos.writeInt(EXP);
       		dos.writeInt(HP);
       		dos.writeInt(SP);
       		dos.writeInt(STATUS_POINT);
       		dos.writeInt(SKILL_POINT);     
       		dos.writeInt(STR);
       		dos.writeInt(DEX);
       		dos.writeInt(INT);
      		dos.writeInt(VIT);
       		dos.writeInt(AGI);
       		dos.writeInt(LUK);

       		// The array lengths (4 skills, 18 items) decide how many ints follow, and load reads
       		// the same counts back.
       		for(int i = 0; i < SKILLS.length; i++)
       		{
           		dos.writeInt(SKILLS[i]);
       		}
       		for(int i = 0; i < item_have.length; i++)
       		{
           		dos.writeInt(item_have[i]);
       		}
       		dos.writeInt(slots[0]);
       		dos.writeInt(nowArm[0]);
       		dos.writeInt(nowArm[1]);

       		dos.writeInt(questNo);
       		dos.writeInt(questIng);
       		dos.writeInt(questKillNo);
       		dos.writeInt(horongKillNo);

       		dos.close();
       		baos.close();

       		byte[] buffer = baos.toByteArray();
       		RecordStore record = RecordStore.openRecordStore("RagArcher", true);
	
			try
			{
				// RMS record ids start at 1, so in an empty store addRecord creates id 1, the id
				// later saves and load use.
				if(record.getNumRecords() == 0)
				{
					record.addRecord(buffer, 0, buffer.length);
				}
				else
				{
					record.setRecord(1, buffer, 0, buffer.length);
				}
			}
			finally
			{
				// The store is closed even when writing the record throws.
				record.closeRecordStore();
			}
       		baos = null;
       		buffer = null;
   			System.gc();	
			return true;
		}
		catch(Exception e)
		{
		}
		return false;
	}

	/**
	 * Any failure, such as no record yet, skips the remaining reads; fields read before the
	 * failure keep their new values. If LEVEL is 0 afterwards, a new game is set up.
	 */
	void load()
	{
		try
		{
			ByteArrayInputStream bais = null;

			DataInputStream dis = null;
			byte[] buffer = null;

			RecordStore record = RecordStore.openRecordStore("RagArcher", true);
			try
			{
				buffer = record.getRecord(1);
			}
			finally
			{
				record.closeRecordStore();
			}
			// Reads back in the exact order save wrote them, narrowing each int to its field's
			// type.
			bais = new ByteArrayInputStream(buffer);
			dis = new DataInputStream(bais);

			WEIGHT = (short)dis.readInt();
			ZENY = dis.readInt();
			LEVEL = (short)dis.readInt();	
			EXP = dis.readInt();
			HP = (short)dis.readInt();
			SP = (short)dis.readInt();
			STATUS_POINT = (byte)dis.readInt();
			SKILL_POINT = (byte)dis.readInt();
			STR = (byte)dis.readInt();
			DEX = (byte)dis.readInt();
			INT = (byte)dis.readInt();
			VIT = (byte)dis.readInt();
			AGI = (byte)dis.readInt();
			LUK = (byte)dis.readInt();

			for(int i = 0; i < SKILLS.length; i++)
			{
				SKILLS[i] = (byte)dis.readInt();
			}
			for(int i = 0; i < item_have.length; i++)
			{
				item_have[i] = (short)dis.readInt();
			}
			slots[0] = (byte)dis.readInt();
			nowArm[0] = (byte)dis.readInt();
			nowArm[1] = (byte)dis.readInt();

			questNo = (byte)dis.readInt();
			questIng = (byte)dis.readInt();
			questKillNo = (byte)dis.readInt();
			horongKillNo = (byte)dis.readInt();
			dis.close();
			bais.close();

			bais = null;
			dis = null;
			buffer = null;
			// The stored weight is replaced by one worked out from the loaded item counts.
			createWeight();
		}
		catch(Exception e)
		{
		}

		if(LEVEL == 0)
		{
			NewGame();
		}
	}

	/**
	 * Options are kept in their own store, so saving them never touches game progress.
	 */
	void saveOption()
	{
		if(!isSound)
		{
			stop(true);
		}
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeBoolean(isSound);
			dos.writeBoolean(isSpeedFast);

			dos.close();
			baos.close();

			byte[] buffer = baos.toByteArray();
			RecordStore record = RecordStore.openRecordStore("RagAOption", true);

			try
			{
				if(record.getNumRecords() == 0)
				{
					record.addRecord(buffer, 0, buffer.length);
				}
				else
				{
					record.setRecord(1, buffer, 0, buffer.length);
				}
			}
			finally
			{
				record.closeRecordStore();
			}
			System.gc();
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * A missing record or a failed read leaves the defaults, sound on and speed fast.
	 */
	void loadOption()
	{
		try
		{
			RecordStore record = RecordStore.openRecordStore("RagAOption", true);
			byte[] buffer;
			try
			{
				buffer = record.getRecord(1);
			}
			finally
			{
				record.closeRecordStore();
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			DataInputStream dis = new DataInputStream(bais);

			isSound = dis.readBoolean();
			isSpeedFast = dis.readBoolean();
			dis.close();
			bais.close();
			createWeight();
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Entries 4 and 5 are the off and slow labels, placed 3 after the entries they replace.
	 */
	static String[] systemMenu =
	{
		"SAVE",
		"SOUND ON",
		"SPEED FAST",
		"GAME EXIT",
		"SOUND OFF",
		"SPEED SLOW"
	};    

	static int systemCursor = 0;

	void drawSystemMenu(Graphics g)
	{
		int sy = _cy - 50;
		int baseX = _cx - 60;

		for(int i = 0; i < 4; i++)
		{
			int index = i;
			// With sound off, row 1 shows entry 1 + 3 = 4, SOUND OFF; row 2 does the same for
			// speed.
			if(i == 1 && !isSound)
			{
				index += 3;
			}
			if(i == 2 && !isSpeedFast)
			{
				index += 3;
			}	
			drawEnglish(systemMenu[index], baseX + 15, sy + 55 + i * 10, g);
		}	

		drawCursor(0, baseX + 2, sy + 56 + systemCursor * 10, g); 	
	}



	void keySystemMenu(int keyCode)
	{
		switch(keyCode)
		{
			case UP:
				if(systemCursor > 0)
				{
					systemCursor--;
				}
				break;
			case DOWN:
				if(systemCursor < 3)
				{
					systemCursor++;
				}
				break;
			case FIRE:
				switch(systemCursor)
				{
					case 0:
						// Shows the save result as a one-line field message that opens over 3
						// frames.
						setFieldMessageBox(save() ? save_done : save_fail, _cx - 50, _cy - 8, 100, 14, 3);
						break;
					case 1:
						isSound = !isSound;	
						saveOption();
						break;
					case 2:
						isSpeedFast = !isSpeedFast;
						saveOption();
						break;
					case 3:
						stop(true);
						RagArcher._this.notifyDestroyed();
						break;
				}
				break;
		}
	}

	static String save_done = "Game saved";
	static String save_fail = "Save failed";

	static int equipTop = 0;
	static int equipCursor = 0;
	/**
	 * Lists equipment items 10 to 17, three at a time. The weapon icon (cell 0 of the 12-px icon
	 * strip) marks the item in nowArm[0], and the armour icon (cell 1) the one in nowArm[1].
	 */
	void drawEquip(Graphics g)
	{
		int sy = _cy - 50;
		int baseX = _cx - 60;
		for(int i = equipTop; i < equipTop + 3; i++)
		{
			drawEnglish(item_names[10 + i], baseX + 15, sy + 55 + (i - equipTop) * 10, g);
			drawNumber(item_have[10 + i], baseX + 120 - 5, sy + 55 + (i - equipTop) * 10, g, 1, false);
			if(nowArm[0] - 1 == i + 10)
			{
				drawImage(imgs[22], baseX + 2, sy + 56 + (i - equipTop) * 10 - 2, 0, 0, 12, 12, g);
			}
			else if(nowArm[1] - 1 == i + 10)
			{
				drawImage(imgs[22], baseX + 2, sy + 56 + (i - equipTop) * 10 - 2, 12, 0, 12, 12, g);
			}
		}
		drawCursor(0, baseX + 2, sy + 56 + equipCursor * 10, g);
		g.setColor(107,74,82);
		g.drawLine(baseX, sy + 100 - 13, baseX + 120, sy + 100 - 13);	
		// Rows 0 to 3 are weapons and show ATK +; the rest are armour and show DEF +, each with
		// the item's value column.
		if(equipTop + equipCursor < 4)
		{
			drawEnglish(vill_storeString[5], baseX + 5, sy + 100 - 11, vill_storeString[5].length, g);
		}
		else
		{
			drawEnglish(vill_storeString[6], baseX + 5, sy + 100 - 11, vill_storeString[6].length, g);
		}
		drawNumber(item_value[(equipCursor + equipTop + 10) * 4 + 3], baseX + 5 + vill_storeString[6].length *  6, sy + 100 - 11, g, 0, false);	
	}

	void keyEquip(int keyCode)
	{
		// FIRE toggles the owned item under the cursor in its slot: rows 0 to 3 (items 10 to 13)
		// go to nowArm[0] and rows 4 to 7 to nowArm[1], stored as item index + 1, so equipping BOW
		// stores 11.
		switch(keyCode)
		{
			case UP:
				if(equipCursor > 0)
				{
					equipCursor--;
				}
				else
				{
					if(equipTop > 0)
					{
						equipTop--;
						equipCursor = 0;
					}
				}
				break;
			case DOWN:
				if(equipCursor < 2)
				{
					equipCursor++;
				}
				else
				{
					// equipTop stops at 5, so the last row shown is item 17.
					if(equipTop + equipCursor < 7)
					{
						equipTop++;
						equipCursor = 2;
					}
				}
				break;
			case FIRE:
				if(item_have[equipTop + equipCursor + 10] > 0)
				{
					if(equipTop + equipCursor < 4)
					{
						if(nowArm[0] != equipTop + equipCursor + 10 + 1)
						{
							nowArm[0] = (byte)(equipTop + equipCursor + 10 + 1);
						}
						else
						{
							nowArm[0] = 0;	
						}
					}
					else
					{
						if(nowArm[1] != equipTop + equipCursor + 10 + 1)
						{
							nowArm[1] = (byte)(equipTop + equipCursor + 10 + 1);
						}
						else
						{
							nowArm[1] = 0;	
						}
					}
				}
				break;
		}
	}		

	static int itemCursor = 0;
	static int itemTop = 0;
	String[] itemStr = 
	{
		"FIRE - USE",
		"QUEST ITEM",
		"ARROW"
	};

	/**
	 * Shows items 0 to 9, three at a time, with a hint: rows 0 to 2 are potions, 3 to 8 quest
	 * items and 9 arrows.
	 */
	void drawItem(Graphics g)
	{
		int sy = _cy - 50;
		int baseX = _cx - 60;
		for(int i = itemTop; i < itemTop + 3; i++)
		{
			drawEnglish(item_names[i], baseX + 10, sy + 55 + (i - itemTop) * 10, g);
			drawNumber(item_have[i], baseX + 120 - 5, sy + 55 + (i - itemTop) * 10, g, 1, false);
		}
		drawCursor(0, baseX + 2, sy + 56 + itemCursor * 10, g);
		g.setColor(107,74,82);
		g.drawLine(baseX, sy + 100 - 13, baseX + 120, sy + 100 - 13);	
		if(itemTop + itemCursor < 3)
		{
			drawEnglish(itemStr[0], baseX + 5, sy + 100 - 11, g);
		}
		else if(itemTop + itemCursor < 9)
		{
			drawEnglish(itemStr[1], baseX + 5, sy + 100 - 11, g);	
		}
		else
		{
			drawEnglish(itemStr[2], baseX + 5, sy + 100 - 11, g);
		}	
	}

	void keyItem(int keyCode)
	{
		// Only the three potions can be used. RED (0) and WHITE (2) add their value to HP and BLUE
		// (1) to SP, each capped at the maximum; a RED POTION adds 40 HP.
		switch(keyCode)
		{
			case UP:
				if(itemCursor > 0)
				{
					itemCursor--;
				}
				else
				{
					if(itemTop > 0)
					{
						itemTop--;
						itemCursor = 0;
					}
				}
				break;
			case DOWN:
				if(itemCursor < 2)
				{
					itemCursor++;
				}
				else
				{
					if(itemTop + itemCursor < 9)
					{
						itemTop++;
						itemCursor = 2;
					}
				}
				break;
			case FIRE:
				if(itemCursor + itemTop < 3)
				{
					if(item_have[itemCursor + itemTop] > 0)
					{
						item_have[itemCursor + itemTop]--;	
						switch(itemCursor + itemTop)
						{
							case 0:
							case 2:
								HP += item_value[(itemCursor + itemTop) * 4  + 3];
								if(HP > getMaxHP())
								{
									HP = (short)getMaxHP();
								}
								break;
							case 1:
								SP += item_value[(itemCursor + itemTop) * 4  + 3];
								if(SP > getMaxSP())
								{
									SP = (short)getMaxSP();
								}
								break;
						}
					}
				}	
				break;
		}	
	}

	void drawUI(Graphics g)
	{
		int baseX = _cx - 64;
		int sy = getHeight() - 20;

		// On screens taller than 176 px the HUD is fixed at y 156; otherwise it sits 20 px above
		// the bottom.
		if(getHeight() > 176)
		{
			sy = 156;
		}

		drawEnglish(uiText[0], baseX + 5, sy, uiText[0].length, g);
		g.setColor(0xffffff);
		g.fillRect(baseX + 5 + 10 + 4, sy, 20, 9);
		g.setColor(200, 0, 0);
		// The bars are 18 px at full. HP 20 of 40 gives 20 * 100 / 40 = 50 %, and 50 * 18 / 100 =
		// 9 px.
		g.fillRect(baseX + 5 + 10 + 4 + 1, sy + 1, (HP * 100 / getMaxHP() * 18) / 100, 7);

		drawEnglish(uiText[1], baseX + 5, sy + 11, uiText[0].length, g);
		g.setColor(0xffffff);
		g.fillRect(baseX + 5 + 10 + 4, sy + 11, 20, 9);
		g.setColor(0, 0, 255);
		g.fillRect(baseX + 5 + 10 + 4 + 1, sy + 11 + 1, (SP * 100 / getMaxSP() * 18) / 100, 7);
	
		drawEnglish(uiText[2], baseX + 128 - 60 + 2, sy, uiText[2].length, g);
		drawNumber(LEVEL, baseX + 128 - 30 + 2, sy, g, 1, false);
		// nextExp uses the same formula as putExp: level 1 needs 9 and level 10 needs 1000/2 - 200
		// + 10 + 10 = 320. The percent shown is capped at 99.
		int nextExp = (LEVEL * LEVEL * LEVEL / 2 - 2 * (LEVEL * LEVEL) + LEVEL + 10);
		int expPercent = (EXP == 0 ? 0 : (EXP * 100 / nextExp));
		if(expPercent >= 100)
		{
			expPercent = 99;
		}
		drawNumber(expPercent, baseX + 128 - 12 + 2, sy, g, 1, false);

		// The shortcut is shown only once a skill is assigned to slot 0.
		if(slots[0] != 0)
		{
			drawEnglish(uiText[3], baseX + 128 - 24, sy - 10, uiText[3].length, g);
			drawEnglish(skill_names[(slots[0] - 1) * 2 + 1], baseX + 128 - 24 + uiText[3].length * 6, sy - 10, g);
		}
		drawEnglish(uiText[4], baseX + 128 - 24, sy + 11, uiText[4].length, g);
		drawNumber(ZENY, baseX + 128 - 24 - 3, sy + 11, g, 1, false);
		drawEnglish(uiText[7], 3, 3, uiText[7].length, g);
	}


	static char[][] uiText = 
	{
		{'H','P',' ',' ',' ',' '},
		{'S','P',' ',' ',' ',' '},
		{'L','v','.',' ',' ','(',' ',' ','%',')'},
		{'*'},
		{'Z','e','n','y'},
		{'S','.','S','h','o','t'},
		{'C','.','R','e','v'},
		{'#','M','E','N','U'}
	};
	/**
	 * Scratch buffer for the String form of drawEnglish; strings passed to it must fit its 100
	 * characters.
	 */
	static char[] engStr = new char[100];
	void drawEnglish(String eng, int x, int y, Graphics g)
	{	
		eng.getChars(0, eng.length(), engStr, 0);
		drawEnglish(engStr, x, y, eng.length(), g);
	}
	
	// draws text from the bitmap fonts; '\n' ends the line
	void drawEnglish(char[] com, int x, int y, int len, Graphics g)
	{
		// Each glyph is a 6x9 cell. The clip exposes one cell at x, and the strip is drawn shifted
		// left by the glyph's index times 6; for example, C shows cell 2 of the uppercase strip,
		// drawn at x - 12.
		for(int i = 0; i < len; i++)
		{	
			if(com[i] >= 'a' && com[i] <= 'z')
			{	
				g.setClip(x, y, 6, 9);
				g.drawImage(imgs[1], x - (com[i] - 'a') * 6, y, 0);
			}
			else
			if(com[i] >= 'A' && com[i] <= 'Z')
			{
				g.setClip(x, y, 6, 9);	
				g.drawImage(imgs[3], x - (com[i] - 'A') * 6, y, 0);
			}
			else
			if(com[i] >= '0' && com[i] <= '9' )
			{
				g.setClip(x, y, 6, 9);	
				g.drawImage(imgs[2], x - (com[i] - '0') * 6, y, 0);
			}
			else
			if(com[i] != '\n')
			{
				// A space only advances x.
				if(com[i] != ' ')
				{
					int ix = 0;
					// Cell index in the punctuation strip imgs[4]; characters not listed keep
					// index 0 and show the same cell as ~.
					switch(com[i])
					{
						case '\'':
							ix = 15;
							break;
						case '+':
							ix = 12;
							break;
						case '(':
							ix = 9;
							break;
						case ')':
							ix = 10;
							break;
						case '*':
							ix = 8;
							break;
						case ',':
							ix = 17;
							break;
						case '-':
							ix = 11;
							break;
						case '.':
							ix = 16;
							break;
						case '/':
							ix = 14;
							break;
						case '&':
							ix = 7;
							break;
						case '$':
							ix = 4;
							break;
						case '!':
							ix = 1;
							break;
						case '=':
							ix = 13;
							break;
						case '@':
							ix = 2;
							break;
						case '%':
							ix = 5;
							break;
						case '#':
							ix = 3;
							break;
						case '^':
							ix = 6;
							break;
						case '~':
							ix = 0;
							break;
						case '_':
							ix = 19;
							break;
						case '?':
							ix = 18;
				 			break;
					}
					g.setClip(x, y, 6, 9);	
					g.drawImage(imgs[4], x - ix * 6, y, 0);
				}
			}
			else
			{
				// A newline resets the clip and ends the text.
				g.setClip(0, 0, getWidth(), getHeight());
				return;
			}
			x += 6;
		}
		// Resets the clip so later drawing is not limited to the last glyph cell.
		g.setClip(0, 0, getWidth(), getHeight());
	}
	
	/**
	 * Writes the digits into number_Strs from the right end, then draws len cells from the digit
	 * strip; type 1 makes x the right edge. For 305, cells 17 to 19 hold 3, 0 and 5, len is 3, and
	 * with type 1 drawing starts 18 px left of x.
	 */
	void drawNumber(int number, int x, int y, Graphics g, int type, boolean shadow)
	{
		int len = 0, n = number;
		
		if(n != 0)
		{	
			for(int i = 0; i < 20; i++)
			{
				number_Strs[19 - i] = (byte)(n % 10);
				n /= 10;
				len++;
				if(n == 0)
				{
					break;
				}
			}
		}
		else
		{
			len = 1;
			number_Strs[19] = 0;
		}
		
		int startX = 20 - len;
		if(type == 1)
		{
			x -= (6 * len);
		}
		for(int i = 0; i < len; i++)
		{
			if(!shadow)
			{
				drawImage(imgs[2], x + i * 6, y, number_Strs[startX + i] * 6 , 0, 6 , 9, g);
			}
			else
			{
				drawImage(imgs[2], x + i * 6, y, number_Strs[startX + i] * 6 , 0, 6 , 9, g);
			}
		}
	}
	
	/**
	 * Shared digit buffer; 20 cells hold more digits than any int has.
	 */
	static byte[] number_Strs = new byte[20];
		
	/**
	 * slots[0] is the shortcut skill as index + 1, or 0 for none; slots[1] is only ever reset.
	 */
	static byte[] slots = new byte[2];
	static byte[] nowArm = new byte[2];
	/**
	 * For the four skills in skill_names order: -1 locked, otherwise the level 0 to 10.
	 */
	static byte[] SKILLS = new byte[4];

	/**
	 * Rows 0 to 9 belong to skill 0 (no cost, DEF bonus 2 to 20), rows 10 to 19 to skill 1, 20 to
	 * 29 to skill 2 and 30 to 39 to skill 3; the values of skills 1 to 3 are percentages.
	 */
	static final short[] skill_value =
	{
		0,2,
		0,4,
		0,6,
		0,8,
		0,10,
		0,12,
		0,14,
		0,16,
		0,18,
		0,20,
		5,55,
		5,60,
		7,65,
		7,70,
		9,75,
		9,80,
		11,85,
		11,90,
		13,95,
		13,100,
		15,150,
		15,160,
		15,170,
		15,180,
		15,190,
		15,200,
		15,210,
		15,220,
		15,230,
		15,240,
		25,130,
		25,140,
		30,150,
		30,160,
		35,170,
		35,180,
		40,190,
		40,200,
		45,210,
		45,220
	};

	/**
	 * The item index links item_have, item_value, storeList, nowArm and the quest code, so
	 * reordering entries changes all of them.
	 */
	static final String[] item_names = 
	{
		"RED POTION",
		"BLUE POTION",
		"WHITE POTION",
		"EMPELIUM",
		"WOOD",
		"RED HUB",
		"IRON",
		"GLASS SPHERE",
		"ZILCON",
		"ARROW",
		"BOW",
		"HORN BOW",
		"THIEF BOW",
		"RUHDRA BOW",
		"COTTON SHIRTS",
		"LEAT.JACKET",
		"MANTLE",
		"STOCKING",
	};
	/**
	 * Count owned per item, in item_names order.
	 */
	static short[] item_have = new short[item_names.length];
	// per item: price, weight, type, value
	static final int[] item_value = 
	{
		40,10,0,40,
		50,20,4,50,
		100,20,0,100,
		4,1,1,0,
		8,1,1,0,
		16,2,1,0,
		20,2,1,0,
		40,4,1,0,
		100,5,1,0,
		5,5,5,0,
		500,20,2,10,
		5000,50,2,40,
		25000,80,2,90,
		40000,100,2,120,
		3000,30,3,7,
		11000,40,3,15,
		30000,50,3,30,
		45000,70,3,50,
	};

	/**
	 * Sum of unit weight times count. The new-game inventory of 3 RED, 1 BLUE and 50 arrows gives
	 * 30 + 20 + 250 = 300.
	 */
	void createWeight()
	{
		WEIGHT = 0;	
		for(int i = 0; i < item_names.length; i++)
		{ 
			if(item_have[i] != 0)
			{
				WEIGHT += item_value[i * 4 + 1] * item_have[i];
			}
		}
	}

	/**
	 * Starting state: level 1, 24 status points, 3000 zeny, all skills locked, a few potions and
	 * 50 arrows, with quest progress back at the first intro.
	 */
	void NewGame()
	{
		ZENY = 3000;
		SKILL_POINT = 0;
		STATUS_POINT = 24;
		STR = 1;
		VIT = 1;
		INT = 1;
		AGI = 1;
		DEX = 1;
		LUK = 1;
		LEVEL = 1;
		EXP = 0;
		// HP and SP are set after the stats so the maxima use them: 40 HP and 10 SP at level 1.
		HP = (short)getMaxHP();
		SP = (short)getMaxSP();

		for(int i = 0; i < SKILLS.length; i++)
		{
			SKILLS[i] = -1;
		}
					
		for(int i = 0; i < item_have.length; i++)
		{
			item_have[i] = 0;
		}
		item_have[0] = 3;
		item_have[1] = 1;
		item_have[9] = 50;
		slots[0] = 0;
		slots[1] = 0;
		nowArm[0] = 0;	
		nowArm[1] = 0;

		questNo = 0;
		questIng = 0;
		questKillNo = 0;
		horongKillNo = 0;

		createWeight();
	}

	/**
	 * 35, plus 5 per level, plus level times VIT/4 in integer division, so VIT only counts in
	 * steps of 4.
	 */
	int getMaxHP()
	{
		return 35 + LEVEL * 5 + LEVEL * (VIT / 4);
	}

	/**
	 * INT adds SP only from 10 up; below that INT/10 is 0 and SP stays at 10.
	 */
	int getMaxSP()
	{
		return 10 + 3 * (LEVEL * (INT / 10));
	}

	/**
	 * Weapon value + 7 + STR, scaled by the concentration rate while it runs. With no weapon and
	 * STR 1 this is 8. With a BOW (value 10) and concentration level 1 (rate 130) it is 18 * 130 /
	 * 100 = 23.
	 */
	int getAtkMin()
	{
		int weapon = 0;
		if(nowArm[0] != 0)
		{
			weapon = item_value[(nowArm[0] - 1) * 4 + 3];
		}
		int rate;
		if(con_time != 0)
		{
			rate = getSkillValue(3, false);
		}
		else
		{
			rate = 100;
		}
		return (weapon + 7 + STR) * rate / 100;
	}

	/**
	 * Same formula as getAtkMin, so getAtk returns that value and resolveShot's spread is
	 * getRandom(0), which is 0.
	 */
	int getAtkMax()
	{
		int weapon = 0;
		if(nowArm[0] != 0)
		{
			weapon = item_value[(nowArm[0] - 1) * 4 + 3];
		}
		int rate;
		if(con_time != 0)
		{
			rate = getSkillValue(3, false);
		}
		else
		{
			rate = 100;
		}
		return (weapon + 7 + STR) * rate / 100;
	}

	int getAtk()
	{
		return getAtkMin() + ((getAtkMax() - getAtkMin()) >> 1);
	}

	/**
	 * Armour value + DEX/3, plus the skill 0 bonus once it is unlocked; getSkillValue returns 0 at
	 * level 0. Starting DEF is 0, since DEX 1/3 rounds down.
	 */
	int getDef()
	{
		int def = 0;
		if(nowArm[1] != 0)
		{
			def = item_value[(nowArm[1] - 1) * 4 + 3];
		}
		if(SKILLS[0] != -1)
		{
			def += getSkillValue(0, false);
		}
		return def + DEX / 3;
	}

	/**
	 * Chance in percent to dodge a monster hit; AGI 20 gives 20.
	 */
	int getFlee()
	{
		return 10 + AGI * 50 / 100;
	}

	/**
	 * Chance in percent for a normal shot to land a critical; LUK 1 gives 10.
	 */
	int getCritical()
	{
		return 10 + LUK * 25 / 100;
	}

	/**
	 * Levels up when EXP goes past nextExp. The excess is dropped, EXP restarts at 0, and the
	 * player gets one status point and one skill point with full HP and SP. At level 50 experience
	 * stays at 0. Level 1 needs more than 9, so 10 points.
	 */
	void putExp(int exp)
	{
		int nextExp = LEVEL * LEVEL * LEVEL / 2 - 2 * (LEVEL * LEVEL) + LEVEL + 10;
		EXP += exp;
		if(LEVEL >= 50)
		{
			EXP = 0;
		}
		if(EXP > nextExp && LEVEL < 50)
		{
			addEffect(3, plX, plY - 30);
			EXP = 0;
			LEVEL++;
			STATUS_POINT++;
			SKILL_POINT++;
			HP = (short)getMaxHP();
			SP = (short)getMaxSP();
			play(6);
		}
		else
		{
			play(2);
		}
	}

	/**
	 * A random value from half of atk + INT up to just under one and a half times it.
	 */
	int getMAtk(int atk)
	{
		int min = (atk + INT) * 50 / 100;
		return min + getRandom((atk + INT) * 150 / 100 - min);
	}

	/**
	 * 435 at the start of a new game (STR 1, level 1).
	 */
	int getMaxWeight()
	{
		return 400 + STR * 30 + LEVEL * 5;
	}

	// skill_value holds an (SP cost, value) pair per level, 10 levels per skill
	int getSkillValue(int skill, boolean isCost)
	{
		// For level n the pair sits at skill * 20 + (n - 1) * 2, cost first. Skill 1 at level 3
		// gives index 24: cost 7, value 65. Locked (-1) and level 0 both return 0.
		if(skill != -1 && SKILLS[skill] > 0)
		{
			return skill_value[skill * 20 + ((SKILLS[skill] - 1) * 2 - 1) + (isCost ? 0 : 1) + 1];
		}
		return 0;
	}

	static final int STUFFY_LEFT = 0x1000;
	static final int STUFFY_RIGHT = 0x100;
	static final int STUFFY_UP = 0x10;
	static final int STUFFY_DOWN = 0x1;

	// blocked sides per tile: left 0xf000, right 0x0f00, up 0x00f0, down 0x000f
	static final int[] tileMove = 
	{
		0xf0f0,0x00f0,0xff0,0xf000,
		0,0x0f00,0xffff,0xffff,
		0xffff,0xffff,0xffff,0xffff,
		0,0,0,0,
		0,0,0,0,
		0,0,0,0,
		0,0,0,0,
		0,0,0xffff,0xffff,
	};

	static final int objMove[] =
	{
		0xffff,0x0000,0x0000,0x0000,
		0xffff,0x0000,0x0000,0x0000,
		0xffff,0xffff,0xffff,0xffff,
		0xffff
	};


	/**
	 * Monster table in use, picked by loading(3).
	 */
	int floor = 0;
	static byte[] maps;


	/**
	 * monImgInfo holds 5 bytes per monster: frame width, a byte not read here, walking frame
	 * count, attack frame count and a type. Height comes from the loaded image.
	 */
	static int getMonWidth(int index)
	{
		return monImgInfo[index * 5];
	}
	
	static int getMonHeight(int index)
	{
		return monsterImgs[index].getHeight();
	}

	static int getMonWalkingMaxFrame(int index)
	{
		return monImgInfo[(index) * 5 + 2];
	}

	static int getMonAttackMaxFrame(int index)
	{
		return monImgInfo[(index) * 5 + 3];
	}

	static int getMonType(int index)
	{
		return monImgInfo[index * 5 + 4];
	}

	static byte[] monImgInfo =
	{
		10,13,1,0,0,
		17,16,2,0,1,
		19,17,2,0,1,
		33,22,2,0,1,
		22,22,2,0,1,
		18,22,2,0,1,
		23,21,2,0,1,
		21,16,2,0,1,
		16,21,2,0,1,
		28,33,1,1,1,
		35,27,2,0,1
	};
	/**
	 * Called for each kill. It first updates the active quest's counter or quest item, then rolls
	 * a normal drop. While a MISSION COMPLETE message is up (isQuestMessage), it does nothing.
	 */
	void getRandomItem(int monNo, boolean isQuest)
	{
		int itemNo = -1;

		if(isQuestMessage == true)
		{
			return;
		}
		if(isQuest == false)
		{
			// Quest progress counts only while the quest is in progress (questIng 1).
			if(questIng == 1)
			{
				switch(questNo)
				{
					case 0:
						questKillNo++;
 			 			if(questKillNo >= 30)
						{
							setFieldMessageBox("MISSION COMPLETE!", _cx - 50, _cy - 10, 100, 20, 5);
							isQuestMessage = true;
							return;
						}
						break;
					// Quest 1: half the kills pick wood. The 50th piece is added here along with
					// the completion message. Below 49, the chosen wood goes through the normal
					// drop below, which also checks weight.
					case 1:
						if(getRandom(100) < 50)
						{
							itemNo = 4; 
						}
						if(itemNo == 4)
						{
							if(item_have[4] >= 49)
							{
								if(WEIGHT + item_value[itemNo * 4 + 1] <= getMaxWeight())
								{
									item_have[4]++;
									setFieldMessageBox("MISSION COMPLETE!", _cx - 50, _cy - 10, 100, 20, 5);
									isQuestMessage = true;
									return;
								}
							}
						}
						break;
					case 2:
						if(getRandom(100) < 30)
						{
							itemNo = 8;
						}
						if(itemNo == 8)
						{
							if(item_have[8] >= 19)
							{
								if(WEIGHT + item_value[itemNo * 4 + 1] <= getMaxWeight())
								{
									item_have[8]++;
									setFieldMessageBox("MISSION COMPLETE!", _cx - 50, _cy - 10, 100, 20, 5);
									isQuestMessage = true;
									return;
								}
							} 
						}
						break;
					case 3:
						if(getRandom(100) < 30)
						{
							itemNo = 5;
						}
						if(itemNo == 5)
						{ 
							if(item_have[5] >= 29)
							{
								if(WEIGHT + item_value[itemNo * 4 + 1] <= getMaxWeight())
								{
									item_have[5]++;
									setFieldMessageBox("MISSION COMPLETE!", _cx - 50, _cy - 10, 100, 20, 5);
									isQuestMessage = true;
									return;
								}
							}	
						}	
						break;
					case 4:
						// Quest 4 counts monster 8 and monster 9 separately and needs 20 of each.
						if(monNo == 8)
						{
							questKillNo++;
						}
						else
						if(monNo == 9)
						{
							horongKillNo++;
						}
						if(monNo == 8 || monNo == 9)
						{	
							if(questKillNo >= 20 && horongKillNo >= 20)
							{
								setFieldMessageBox("MISSION COMPLETE!", _cx - 50, _cy - 10, 100, 20, 5);
								isQuestMessage = true;
								return;
							}
						}
						break;
					case 5:
						if(monNo == 10)
						{
							questKillNo++;
							if(questKillNo >= 20)
							{
								setFieldMessageBox("MISSION COMPLETE!", _cx - 50, _cy - 10, 100, 20, 5);
								isQuestMessage = true;
								return;
							}
						}
						break;
				}
			}
		}

		// Normal drop: a monDropRate percent chance for a random item 0 to 8 (never arrows or
		// equipment), added only if its weight fits.
		if(itemNo == -1)
		{	
			if(getRandom(100) < monDropRate[monNo])
			{
				itemNo = getRandom(9);
			}
		}
		if(itemNo != -1)
		{
			if(WEIGHT + item_value[itemNo * 4 + 1] <= getMaxWeight())
			{
				setFieldMessageBox("GOT "+item_names[itemNo]+"!", _cx - 50, _cy - 10, 100, 20, 5);
				item_have[itemNo]++;
				createWeight();
			}
		}	
	}
	// per monster: level, hp, min atk, max atk, def, ?, flee, critical, exp
	static final short[] monInfo = 
	{
		1,20,0,0,50,100,10,0,1,
		3,55,3,8,2,25,5,10,3,
		7,105,9,13,4,30,10,15,7,
		17,1650,30,50,5,35,20,30,155,
		10,280,11,20,5,20,10,20,13,
		14,510,17,35,20,0,10,20,22,
		18,850,25,45,10,25,10,25,34,
		22,1750,25,60,5,80,15,35,72,
		27,2350,40,75,10,30,10,25,140,
		32,3400,60,100,30,80,10,30,261,
		39,5100,150,280,50,150,25,35,390,
	};

	/**
	 * Drop chance in percent per monster index.
	 */
	static final byte[] monDropRate = 
	{
		100,100,25,15,100,15,10,15,10,5,3
	};

	static int getMonMinAtk(int index)
	{
		return monInfo[(index) * 9  + 2];
	}

	static int getMonMaxAtk(int index)
	{
		return monInfo[(index) * 9  + 3];
	}

	static int getMonDef(int index)
	{
		return monInfo[(index) * 9  + 4];
	}

	static int getMonLevel(int index)
	{
		return monInfo[(index) * 9];
	}

	static int getMonExp(int index)
	{
		return monInfo[(index) * 9  + 8];
	}

	static int getMonFlee(int index)
	{
		return monInfo[(index) * 9  + 6];
	}

	static int getMonCri(int index)
	{
		return monInfo[(index) * 9  + 7];
	}

	/**
	 * Per floor, four monster indices per screen, with screens in row-major order 6 wide: screen
	 * (MAPX, MAPY) starts at MAPX * 4 + MAPY * 24.
	 */
	static byte[][] monsterMap =
	{
		{
			0,1,1,2,0,1,1,2,2,2,4,4,1,2,2,4,0,2,2,4,4,4,5,5,
			0,1,1,2,0,1,1,2,1,2,2,1,1,2,2,1,1,2,2,4,0,4,5,5,
			0,1,2,2,1,2,2,1,0,4,4,5,2,2,4,4,1,2,2,1,4,4,5,5,
			1,2,2,1,1,2,2,1,0,4,4,5,0,2,2,1,1,2,2,1,0,4,4,5,
			0,4,4,5,1,2,2,4,1,2,2,1,1,2,2,1,0,2,2,1,0,4,4,5,
			4,4,5,5,0,2,2,4,1,2,2,4,2,2,4,4,2,2,4,4,0,4,4,5
		},
		{
			0,5,5,6,0,5,5,6,0,5,5,6,5,5,7,6,0,5,5,6,0,4,4,5,
			0,4,5,6,4,5,5,6,0,6,6,7,4,5,5,6,4,5,5,6,4,4,5,5,
			4,4,5,5,0,6,6,7,5,6,7,7,5,6,7,7,0,5,5,6,0,4,4,5,
			0,4,4,5,5,6,6,7,5,6,7,7,5,6,7,7,0,5,5,6,4,4,5,5,
			4,4,5,5,0,4,5,6,0,6,6,7,4,5,5,6,4,5,5,6,0,4,5,6,
			0,4,4,5,0,4,5,6,4,5,5,6,0,5,5,6,5,5,6,6,4,5,5,6
		},
		{
			0,8,8,9,7,7,8,8,7,7,8,8,6,7,7,8,0,7,7,8,8,8,9,9,
			0,8,8,9,0,7,7,6,6,7,7,6,6,7,7,6,6,7,7,8,0,8,9,9,
			0,8,8,9,6,7,7,6,0,6,6,7,0,6,7,6,6,7,7,6,8,8,9,9,
			8,8,9,9,8,7,7,6,0,8,6,8,0,6,8,7,6,7,7,6,0,8,8,9,
			0,8,9,9,6,7,7,8,6,7,8,6,6,7,7,6,0,7,7,6,0,8,8,9,
			8,8,9,9,0,7,7,8,6,7,7,8,7,7,8,8,7,7,8,8,0,8,8,9
		}
	};
	static Image _nowMonImage = null;
	/**
	 * Per-monster state for up to three slots; initMon fills two and leaves slot 2 at -1.
	 * monsterAction is -1 for dead or empty, 0 idle, 1 walking and 2 attacking.
	 */
	static int[] monsterNo = new int[3];
	static int[] monsterAction = new int[3];
	static int[] monsterX = new int[3];
	static int[] monsterY = new int[3];
	static int[] monsterDir = new int[3];
	static int[] monsterTurn = new int[3];
	static int[] monsterHp = new int[3];
	static boolean[] monsterAngry = new boolean[3];
	static int[] monsterThinkTurn = new int[3];
	static Image[] monImg = new Image[3];
	static Random ran = new Random();

	/**
	 * Ring of 20 effects. effectNo -1 marks a free slot, and once effCurrent wraps, new effects
	 * overwrite the oldest.
	 */
	static int[] effectNo = new int[20];
	static int[] effectValue = new int[20];
	static int[] effectTurn = new int[20];
	static int[] effectX = new int[20];
	static int[] effectY = new int[20];
	static int[] color = new int[20];
	static int effCurrent = 0;

	String cri = "CRITICAL";
	String level = "LEVEL UP";
	String miss = "MISS";
	/**
	 * Frame counter advanced by run; idle regeneration and the cursor bobbing read it.
	 */
	static int turn = 0;
	/**
	 * Set while a MISSION COMPLETE message is open; it blocks further quest counting and drops.
	 */
	boolean isQuestMessage = false;
	

	/**
	 * Resets the skill flags and effects, drops the monster images, then spawns two monsters for
	 * the current screen.
	 */
	void initMon()
	{
		isDouble = 0;
		isCA = 0;
		setEffect();
		for(int y = 0; y < 3; y++)
		{
			monImg[y] = null;
		}
		for(int y = 0; y < monsterImgs.length; y++)
		{
			monsterImgs[y] = null;
		}

		System.gc();
		for(int y = 0; y < 3; y++)
		{	
			monsterNo[y] = -1;
			monsterAction[y] = -1;
		}

		// Both monsters come from the screen's four-entry list, starting one past a random slot
		// and taking consecutive slots with wrap-around, so they never come from the same slot.
		int movePos = getRandom(4);	
		for(int y = 0; y < 2; y++)
		{
			movePos++;
			if(movePos > 3)
			{	
				movePos = 0;
			}


			monsterNo[y] = monsterMap[floor][MAPX * 4 + MAPY * 4 * 6 + movePos];
	
			// From quest 2 on, the second monster becomes monster 3 on a roll above 50 (49 chances
			// in 100). From quest 5 on, a second such roll makes it monster 10, which wins over
			// the first.
			if(y == 1)
			{
				if(questNo >= 2)
				{
					if(getRandom(100) > 50)
					{
						monsterNo[y] = 3;
					}
				}
				if(questNo >= 5)
				{
					if(getRandom(100) > 50)
					{
						monsterNo[y] = 10;
					}
				}
			}
		
			loadMonster(monsterNo[y]);

			monsterAction[y] = 0;
			monsterDir[y] = 0;
			monsterTurn[y] = 0;	
		
			monImg[y] = monsterImgs[monsterNo[y]];
			monsterHp[y] = monInfo[(monsterNo[y]) * 9 + 1];
			monsterAngry[y] = true;
			monsterThinkTurn[y] = 0;
			// Tries positions 9, 25, ..., 89 on each axis. With a zero step, isAvailableTile only
			// checks the outer margins, which these values clear.
			while(true)
			{
				int ox = 1 + getRandom(6) * 16 + 8;
				int oy = 1 + getRandom(6) * 16 + 8;
				if(isAvailableTile(ox ,oy))
				{
					monsterX[y] = ox;
					monsterY[y] = oy;
					break;
				}
			}
		}
		notifyMapUpdate = true;
	}

	/**
	 * Each frame, for monsters 0 and 1: walking moves 3 px and falls back to idle at a margin or a
	 * blocked tile, the sprite frame advances, and an attack resolves on its last frame. Idle
	 * monsters then run think.
	 */
	void drawMonster(Graphics g)
	{
		int dir = 0;
		int frame =	0;

		for(int y = 0; y < 2; y++)
		{
			if(monsterNo[y] == -1 || monsterAction[y] == -1)
			{
				continue;
			}

			switch(monsterAction[y])
			{
				case 0:
				case 1:
					if(monsterAction[y] == 1)
					{
						switch(monsterDir[y])
						{
							case 0:
								if(monsterX[y] - 3 >= 5)
								{
									if(availableMoveTile(monsterX[y], monsterY[y], -3, 0, false))
									{
										monsterX[y] -= 3;
									}
									else
									{
										monsterAction[y] = 0;	
									}
								}
								else
								{
									monsterAction[y] = 0;
								}
								dir = monsterDir[y];
								break;
							case 1:
								if(monsterX[y] + 3 < 125)
								{
									if(availableMoveTile(monsterX[y], monsterY[y], 3, 0, false))
									{
										monsterX[y] += 3;
									}
									else
									{	
										monsterAction[y] = 0;
									}
								}
								else
								{
									monsterAction[y] = 0;	
								}
								dir = monsterDir[y];
								break;
							case 2:
								if(monsterY[y] - 3 >= 5)
								{
									if(availableMoveTile(monsterX[y], monsterY[y], 0, -3, false))
									{
										monsterY[y] -= 3;
									}
									else
									{
										monsterAction[y] = 0;	
									}
								}
								else
								{
									monsterAction[y] = 0;	
								}
								break;
							case 3:
								if(monsterY[y] + 3 < 125)
								{
									if(availableMoveTile(monsterX[y], monsterY[y], 0, 3, false))
									{
										monsterY[y] += 3;
									}		
									else
									{
										monsterAction[y] = 0;	
									}
								}
								else
								{
									monsterAction[y] = 0;
								}
								break;
						}
					}
					// monsterTurn times the frame width picks the walking frame from the strip;
					// dir 1 draws it mirrored.
					drawImage(monImg[y], _cx - 64 + monsterX[y] - (getMonWidth(monsterNo[y]) >> 1), _cy - 64 + monsterY[y] - getMonHeight(monsterNo[y]), getMonWidth(monsterNo[y])  * monsterTurn[y], 0, getMonWidth(monsterNo[y]), getMonHeight(monsterNo[y]), dir, g);

					if(monsterTurn[y] < getMonWalkingMaxFrame(monsterNo[y]) - 1)
					{
						monsterTurn[y]++;
					}
					else
					{
						monsterTurn[y] = 0;	
					}
					break;
				case 2:
					dir = 0;
					if(plX < monsterX[y])
					{
						dir = 0;
					}
					else
					{
						dir = 1;
					}
					// Attack frames follow the walking frames in the strip; monsters with no
					// attack frames reuse the walking frame.
					frame = getMonWidth(monsterNo[y]) * getMonWalkingMaxFrame(monsterNo[y]);
					frame += getMonWidth(monsterNo[y]) * monsterTurn[y];
					if(getMonAttackMaxFrame(monsterNo[y]) == 0)
					{
						frame = getMonWidth(monsterNo[y]) * monsterTurn[y];
					}	

					drawImage(monImg[y], _cx - 64 + monsterX[y] - (getMonWidth(monsterNo[y]) >> 1), _cy - 64 + monsterY[y] - getMonHeight(monsterNo[y]), frame, 0, getMonWidth(monsterNo[y]), getMonHeight(monsterNo[y]), g);
		
					
					// With 0 attack frames this test fails at once, so the hit resolves on the
					// first attacking frame.
					if(monsterTurn[y] < getMonAttackMaxFrame(monsterNo[y]) - 1)
					{
						monsterTurn[y]++;
					}
					else
					{
						// The hit waits while the player is already reeling or dying; the monster
						// stays in its attack until then.
						if(action != 8 && action != 7)
						{
							// The player dodges with a getFlee() percent chance. Otherwise a
							// critical (the monster's crit percent) uses its max attack and any
							// other hit the midpoint, minus DEF, at least 1. Monster 1 (attack 3
							// to 8) hits for 3 + 5/2 = 5 against DEF 0.
							if(getRandom(100) < getFlee())
							{
								addEffect(4, plX, plY - 30);	
							}
							else
							{
								int atk = 0;
								if(getRandom(100) < getMonCri(monsterNo[y]))
								{
									atk = getMonMaxAtk(monsterNo[y]);
								}
								else
								{
									atk = getMonMinAtk(monsterNo[y]) + (getMonMaxAtk(monsterNo[y]) - getMonMinAtk(monsterNo[y])) / 2;
								}
								int damage = atk - getDef();
								if(damage <= 0)
								{
									damage = 1;
								}
								HP -= damage;
								// HP 0 starts the dying animation; drawChar then sends the player
								// back to the village.
								if(HP <= 0)
								{
									HP = 0;
									action = 8;
									plAniTurn = 0;
								}
								else
								{
									addNumberEffect(damage, plX, plY - 30, 1);
									action = 7;
								}
							}
							monsterTurn[y] = 0;
							monsterAction[y] = 0;
						}
					}
					break;
			}
			if(monsterAction[y] == 0)
			{
				think(y);
			}
		}
	}
			

	/**
	 * Monster 0 never moves. An angry monster within 20 px of the player on both axes turns toward
	 * the player 4 times in 5, and otherwise starts an attack. Every fifth call a new random idle
	 * or walk choice is made, which can also replace an attack that has just begun.
	 */
	void think(int index)
	{
		if(monsterNo[index] == 0)
		{
			return;
		}
		if(monsterAngry[index] == true)
		{
			if(Math.abs(plX - monsterX[index]) < 20 && Math.abs(plY - monsterY[index]) < 20)
			{
				if(getRandom(5) != 0)
				{
					if(plX - monsterX[index] < 0)
					{
						monsterDir[index] = 1;
					}
					else
					{
						monsterDir[index] = 0;
					}
					return;
				}
				else
				{
					monsterTurn[index] = 0;	
					monsterAction[index] = 2;
					if(plX - monsterX[index] < 0)
					{
						monsterDir[index] = 0;	
					}
					else
					{
						monsterDir[index] = 1;					
					}
				}
			}
		}

		monsterThinkTurn[index]--;

		if(monsterThinkTurn[index] > 0)
		{
			return;
		}

		int next = getRandom(5);
		switch(next)
		{
			case 0:
				monsterTurn[index] = 0;
				monsterAction[index] = 0;
				monsterThinkTurn[index] = 5;
				break;
			case 1:
			case 2:
			case 3:	
			case 4:
				// Choices 1 to 4 walk in direction 0 to 3: left, right, up, down.
				monsterDir[index] = next - 1;
				monsterTurn[index] = 0;
				monsterAction[index] = 1;
				monsterThinkTurn[index] = 5;
				break;
		}
	}

	void setEffect()
	{
		for(int y = 0; y < effectNo.length; y++)
		{
			effectNo[y] = -1;
		}
	}
	
	void addEffect(int no, int x, int y)
	{
		// Type and value are both set to no; only addNumberEffect stores a separate value.
		effectNo[effCurrent] = no;
		effectX[effCurrent] = x;
		effectY[effCurrent] = y;
		effectTurn[effCurrent] = 0;
		effectValue[effCurrent] = no;
		effCurrent++;
		if(effCurrent > 19)
		{
			effCurrent = 0;
		}
	}

	/**
	 * Number effects use type 0 with the value to draw; the color flag is passed to drawNumber as
	 * its shadow argument.
	 */
	void addNumberEffect(int no, int x, int y, int color)
	{
		effectNo[effCurrent] = 0;
		effectX[effCurrent] = x;
		effectY[effCurrent] = y;
		effectTurn[effCurrent] = 0;
		effectValue[effCurrent] = no;
		GameCanvas.color[effCurrent] = color;
		effCurrent++;
		if(effCurrent > 19)
		{
			effCurrent = 0;
		}
	}

	/**
	 * Each effect's turn counter ends it. Numbers rise 1 px a frame for 6 frames. CRITICAL, LEVEL
	 * UP and MISS advance their counter twice per frame and also rise, so MISS shows for 3 frames.
	 * Types 2 and 7 draw nothing and only time out.
	 */
	void drawEffect(Graphics g)
	{
		for(int i = 0; i < effectNo.length; i++)
		{
			if(effectNo[i] != -1)
			{
				switch(effectNo[i])
				{	
					case 0:
						drawNumber(effectValue[i], _cx - 64 + effectX[i], _cy - 64 + effectY[i] - (effectTurn[i]++), g, 0, GameCanvas.color[i] != 0);
						if(effectTurn[i] > 5)
						{
							effectNo[i] = -1;
						}
						break;
					case 1:
						drawEnglish(cri, _cx - 24 - 64 + effectX[i], _cy - 64 + effectY[i] - (effectTurn[i]++), g);
						if(effectTurn[i] > 5)
						{
							effectNo[i] = -1;
						}	
						else
						{
							effectTurn[i]++;	
						}
						effectY[i]--;
						break;
					case 2:
						if(effectTurn[i] > 1)
						{
							effectNo[i] = -1;
						}
						else
						{
							effectTurn[i]++;
						}

						break;
					case 3:
						drawEnglish(level, _cx - 24 - 64 + effectX[i], _cy - 64 + effectY[i] - (effectTurn[i]++), g);
						if(effectTurn[i] > 3)
						{
							effectNo[i] = -1;
						}	
						else
						{
							effectTurn[i]++;	
						}
						effectY[i]--;
						break;
					case 4:
						drawEnglish(miss, _cx - 24 - 64 + effectX[i], _cy - 64 + effectY[i] - (effectTurn[i]++), g);
						if(effectTurn[i] > 3)
						{
							effectNo[i] = -1;
						}
						else
						{
							effectTurn[i]++;	
						}
						effectY[i]--;
						break;
					case 5:
						drawImage(imgs[15], _cx - 64 + effectX[i] - 6, _cy - 64 + effectY[i] - 12, 13 * (effectTurn[i]), 0, 13, 12, g);
						if(effectTurn[i] > 2)
						{
							effectNo[i] = -1;
						}
						else
						{
							effectTurn[i]++;	
						}
						break;
					case 6:
						drawImage(imgs[30], _cx - 64 + effectX[i] - (61 >> 1), _cy - 64 + effectY[i] - 27, 0, 0, 61, 57, g);
						if(effectTurn[i] > 2)
						{
							effectNo[i] = -1;
						}
						else
						{
							effectTurn[i]++;	
						}
						break;
					case 7:
						if(effectTurn[i] > 2)
						{
							effectNo[i] = -1;
						}
						else
						{
							effectTurn[i]++;	
						}
						break;
					case 8:
						drawImage(imgs[32], _cx - 64 + effectX[i] - 24, _cy - 64 + effectY[i] - 24, 0, 0, 47, 48, g);
						if(effectTurn[i] > 2)
						{
							effectNo[i] = -1;
						}
						else
						{
							effectTurn[i]++;	
						}
						break;
				}
			}
		}

	}

	/**
	 * Monster slot the player is aiming at.
	 */
	int target_cursor = 0;
	int target_aniTurn = 0;
	static String sp_str = "Not enough SP!";

	/**
	 * Returns false when no monster is alive. Otherwise aims at the highest-numbered live monster
	 * among slots 0 and 1.
	 */
	boolean findFirstTarget()
	{
		if(monsterAction[0] == -1 && monsterAction[1] == -1 && monsterAction[2] == -1)
		{
			action = 0;
			return false;
		}
		for(int i = 0; i < 2; i++)
		{
			if(monsterAction[i] != -1)
			{
				target_cursor = i;
			}				
		}
		return true;
	}

	/**
	 * Moves the aim to the next live monster, wrapping between slots 0 and 1.
	 */
	void findNextTarget()
	{
		int index = target_cursor + 1;
		if(index > 1)
		{
			index = 0;
		}
		while(true)
		{
			if(monsterAction[index] == -1)
			{
				index++;
				if(index > 1)
				{
 					index = 0;
				}	
			}
			else
			{
				target_cursor = index;
				break;
			}
		}
	}

	void keyChar(int keyCode)
	{
		// While aiming, FIRE and * only switch the target; the shot goes off by itself after the
		// aiming frames.
		if(action == 10)
		{
			if(keyCode == FIRE || keyCode == KEY_STAR)
			{
				findNextTarget();	
			}
			return;
		}
		// States 2 to 8 ignore input; idle, walking and resting accept it.
		if(action > 1 && action < 9)
		{
			return;
		}

		switch(keyCode)
		{
			// Pressing the direction already being walked stops; any other direction starts
			// walking that way. This also ends resting.
			case LEFT:
				if(dir == 0 && action == 1)
				{
					action = 0;
					return;
				}
				else
				{
					action = 1;
					plAniTurn = 0;
					dir = 0;
				}
				break;
			case RIGHT:
				if(dir == 1 && action == 1)
				{
					action = 0;
					return;
				}
				else
				{
					action = 1;
					plAniTurn = 0;
					dir = 1;
				}
				break;
			case UP:
				if(dir == 2 && action == 1)
				{
					action = 0;
					return;
				}
				else
				{
					action = 1;
					plAniTurn = 0;
					dir = 2;
				}
				break;
			case DOWN:
				if(dir == 3 && action == 1)
				{
					action = 0;
					return;
				}
				else
				{
					action = 1;
					plAniTurn = 0;
					dir = 3;
				}
				break;
			// Each shot costs one arrow. WEIGHT is lowered here by the arrow weight of 5 rather
			// than worked out again.
			case FIRE:
				if(item_have[9] > 0)
				{
					if(action != 10)
					{
						if(findFirstTarget())
						{
							action = 10;
							plAniTurn = 0;	
							item_have[9]--;
							WEIGHT -= item_value[9 * 4 + 1];	
						}
					}
				}
				break;
		}
		// A skill unlocked at level 0 has no value yet, so the shortcut waits for its first level.
		if(keyCode == KEY_STAR && slots[0] != 0 && SKILLS[slots[0] - 1] > 0)
		{
			// Slots 2 (double strafe) and 3 (charge arrow) start an aimed shot with the skill flag
			// set and pay the SP cost; double strafe at level 1 costs 5 SP. Slot 4 (concentration)
			// needs a live monster but only starts the timer.
			if(slots[0] == 2)
			{
				if(findFirstTarget())
				{
					if(SP >= getSkillValue(1, true))
					{
						action = 10;
						isDouble = 1;
						plAniTurn = 0;
						SP -= getSkillValue(1, true);
					}
					else
					{
						setFieldMessageBox(sp_str, _cx - 50, _cy - 10, 100, 20, 5);
					}
				}
			}
			else
			if(slots[0] == 3)
			{
				if(findFirstTarget())
				{
					if(SP >= getSkillValue(2, true))
					{
						action = 10;
						plAniTurn = 0;
						isCA = 1;
						SP -= getSkillValue(2, true);
					}
					else
					{
						setFieldMessageBox(sp_str, _cx - 50, _cy - 10, 100, 20, 5);
					}
				}
			}
			else
			if(slots[0] == 4)
			{
				if(findFirstTarget())
				{
					if(SP >= getSkillValue(3, true))
					{
						// Duration in seconds: 30 plus 10 per level, so 40 at level 1; drawField
						// counts it down.
						con_time = (SKILLS[3] * 10 + 30);
						SP -= getSkillValue(3, true);
					}
					else
					{
						setFieldMessageBox(sp_str, _cx - 50, _cy - 10, 100, 20, 5);
					}
				}
			}
		}
	}
	
	boolean isExitTile(int x, int y)
	{
		int tile = maps[MAPY * 48 * 8 + MAPX * 8 + x / 16 + (y / 16) * 48 + 2304] - 1;
		if(tile >= 7 && tile <= 10)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Tests a step of (dx, dy) from pixel (x, y) on the current screen. On outer screens, movement
	 * stops within 5 px of the edge; stepping left past that margin on screen (0,1) returns the
	 * player to the village instead. Otherwise the tileMove bits decide. A step inside one tile
	 * checks only that tile's side. A step across tiles checks the side being left on the current
	 * tile and the side being entered on the next one.
	 */
	boolean availableMoveTile(int x, int y, int dx, int dy, boolean isPlayer)	
	{
		if(isPlayer)
		{
			if(MAPX == 0 && x + dx <= 5 && MAPY == 1)
			{
				setVillageMode();
				return false;
			}
		}
		if(MAPX == 0 && x + dx <= 5)
		{
			return false;
		}
		if(MAPX == 5 && x + dx >= 123)
		{
			return false;
		}
		if(MAPY == 0 && y + dy <= 5)
		{
			return false;
		}
		if(MAPY == 5 && y + dy >= 123)
		{
			return false;
		}

		int tile = maps[MAPY * 48 * 8 + MAPX * 8 + (x / 16) + (y / 16) * 48] - 1;
		int tile2 = maps[MAPY * 48 * 8 + MAPX * 8 + (x + dx)/16 + ((y + dy) / 16) * 48] - 1;

		// Tile value 1 (index 0, 0xf0f0) blocks left and up; a 4 px step right inside it passes,
		// because 0xf0f0 & 0x0f00 is 0.
		if(dx != 0 && x / 16 == (x + dx) / 16)
		{
			if(dx > 0)
			{
				if(((tileMove[tile]) & 0x0f00) == 0)
				{
					return true;
				}
			}
			else
			if(dx < 0)
			{
				if(((tileMove[tile]) & 0xf000) == 0)
				{
					return true;
				}
			}
			return false;
		}
		if(dy != 0 && y / 16 == (y + dy) / 16)
		{
			if(dy > 0)
			{
				if(((tileMove[tile]) & 0xf) == 0)
				{
					return true;
				}
			}
			else
			if(dy < 0)
			{
				if(((tileMove[tile]) & 0xf0) == 0)
				{
					return true;
				}
			}
			return false;
		}
		if(dx > 0)
		{
			if(((tileMove[tile]) & 0xf00) == 0 && ((tileMove[tile2]) & 0xf000) == 0 )
			{
				return true;
			}
		}
		else
		if(dx < 0)
		{
			if(((tileMove[tile]) & 0xf000) == 0 && ((tileMove[tile2]) & 0xf00) == 0)
			{
				return true;
			}
		}

		if(dy > 0)
		{
			if(((tileMove[tile]) & 0xf) == 0 && ((tileMove[tile2]) & 0xf0) == 0)
			{
				return true;
			}
		}
		else
		if(dy < 0)
		{
			if(((tileMove[tile]) & 0xf0) == 0 && ((tileMove[tile2]) & 0xf) == 0)
			{
				return true;
			}
		}	

		// A zero step reads no tile bits and passes once the margin checks do.
		if(dy == 0 && dx == 0)
		{
			return true;
		}
		return false;
	}


	boolean isAvailableTile(int x, int y)
	{
		if(availableMoveTile(x, y, 0, 0, false))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Runs the player's state machine once per frame, draws the matching sprite, then checks
	 * whether the player has left the screen.
	 */
	void drawChar(Graphics g)
	{
		switch(action)
		{
			case 0:	
				// Idle with HP or SP below maximum starts resting on frames where turn is a
				// multiple of 30.
				if(!(getMaxHP() <= HP && getMaxSP() <= SP))
				{
					if(turn % 30 == 0)
					{
						action = 9;
						addEffect(5, plX - 16, plY - 14);
					}
				}
				plAniTurn = 0;
				break;
			case 1:
				switch(dir)
				{
					case 0:
						if(availableMoveTile(plX, plY, -4, 0, true))
						{
							plX -= 4;
						}		
						break;	
					case 1:
						if(availableMoveTile(plX, plY, 4, 0, true))
						{
							plX += 4;
						}	
						break;
					case 2:
						if(availableMoveTile(plX, plY, 0, -4, true))
						{
							plY -= 4;		
						}
						break;
					case 3:
						if(availableMoveTile(plX, plY, 0, 4, true))
						{
							plY += 4;	
						}
						break;
				}
				// If the step led back to the village, stop before drawing the field player.
				if(current == 2)
				{
					return;
				}
				break;	
			case 9:
				if(turn % 15 == 0)
				{
					addEffect(5, plX - 16, plY - 14);	
				}

				// Every 500 ms resting gives 1 HP and 1 + INT/10 SP, capped at the maximum, and
				// ends when both are full.
				if(System.currentTimeMillis() - healCurrent >= 500)
				{
					if(getMaxHP() > HP)
					{
						HP += 1;
					}
					if(getMaxSP() > SP)
					{
						SP += 1 + INT / 10;
					}
					if(getMaxHP() < HP)
					{
						HP = (short)getMaxHP();
					}
					if(getMaxSP() < SP)
					{
						SP = (short)getMaxSP();
					}
					if(getMaxHP() == HP && getMaxSP() == SP)
					{
						action = 0;
					}
				
					healCurrent = System.currentTimeMillis();
				}
				break;	
		}

		// Idle and walking use a 3-frame cycle of 16-px cells, three cells per direction.
		if(action < 4)
		{
			drawImage(imgs[19], _cx - 64 - 1 + plX - 8, _cy - 64 - 1 + plY - 30, (16 * (dir * 3 + plAniTurn)), 0, 16, 30, g);
			plAniTurn++;
			if(plAniTurn > 2)
			{
				plAniTurn = 0;
			}	
		}
		else
		{
			if(action != 4 && action != 5 && action != 6)
			{
				if(action == 7)
				{
					// Hit pose for two frames, then back to idle.
					drawImage(imgs[21], _cx - 64 + plX - 13, _cy - 65 + plY - 31, 200 + 25 * (dir < 2 ? 0 : 1), 0, 25, 31, g);
				
					plAniTurn++;

					if(plAniTurn > 1)
					{
						plAniTurn = 0;
						action = 0;
					}
				}
				else
				if(action == 8)
				{
					// After 5 frames of the fall, the player comes back in the village with half
					// HP and SP and 10 % of EXP lost.
					drawImage(imgs[20], _cx - 64 + plX - 16, _cy - 65 + plY - 22, 0, 0, 32, 22, g);
					
					plAniTurn++;

					if(plAniTurn > 4)
					{
						plAniTurn = 0;
						action = 0;
						HP = (short)(getMaxHP() / 2);
						SP = (short)(getMaxSP() / 2);
						EXP -= EXP / 10;
						setVillageMode();
					}
				}
				else
				if(action == 9)
				{
					// Resting pose: cell 12 when facing left, otherwise cell 13, of the walk
					// strip.
					drawImage(imgs[19], _cx - 64 + plX - 8, _cy - 65 + plY - 30, (16 * 12) + 16 * (dir == 0 ? 0 : 1), 0, 16, 30, g);
				}
				else
				if(action == 10)
				{
					drawImage(imgs[19], _cx - 64 + plX - 8, _cy - 65 + plY - 30, 16 * (dir * 3 + 0), 0, 16, 30, g);
					drawCharCursor(g);
					plAniTurn++;
					
					// After 6 aiming frames the shot type is chosen: double strafe first, then
					// charge arrow, otherwise a normal shot.
					if(plAniTurn > 5)
					{
						plAniTurn = 0;
						if(isDouble == 1)
						{
							action = 5;
						}
						else
						if(isCA == 1)
						{
							action = 6;
						}
						else
						{
							action = 4;
						}
					}
				}
			}
			else
			{
				// Faces the target along whichever axis is farther away.
				if(Math.abs(monsterX[target_cursor] - plX) > Math.abs(monsterY[target_cursor] - plY))
				{
					if(monsterX[target_cursor] < plX)
					{
						dir = 0;
					}
					else
					{
						dir = 1;
					}
				}
				else
				{
					if(monsterY[target_cursor] < plY)
					{
						dir = 2;
					}
					else
					{
						dir = 3;
					}
				}	
				if(plAniTurn == 0)	
				{
					drawImage(imgs[21], _cx - 64 + plX - 13, _cy - 64 + plY - 31, 25 * (dir * 2 + 0), 0, 25, 31, g);
				}
				else
				{
					drawImage(imgs[21], _cx - 64 + plX - 13, _cy - 64 + plY - 31, 25 * (dir * 2 + 1), 0, 25, 31, g);
				}
				plAniTurn++;

				// The arrow lands on the 4th shooting frame.
				if(plAniTurn == 4)
				{
					if(action == 4)
					{
						resolveShot();
						plAniTurn = 0;
						action = 0;
					}
					else
					if(action == 5)
					{
						// isDouble starts at 1, so the first shot lowers it and fires again if the
						// target still lives; the second shot finds 0 and ends. If the first shot
						// kills, the second is skipped.
						resolveShot();
						plAniTurn = 0;
						action = 5;
						if(isDouble != 0)
						{
							if(monsterAction[target_cursor] != -1)
							{
								isDouble--;
								action = 5;
							}
							else
							{
								action = 0;
							}
						}
						else
						{
							action = 0;
						}
					}
					else
					if(action == 6)
					{
						resolveShot();
						plAniTurn = 0;
						action = 0;
					}
				}
			}
		}
		NextField();
	}


	/**
	 * A normal shot either lands a LUK-based critical for max attack, ignoring DEF, or deals
	 * attack minus the monster's DEF. Skill shots scale attack by the skill's percent before DEF
	 * is taken off. Damage is at least 1. Attack 8 against monster 1 (DEF 2) deals 6, and double
	 * strafe at level 1 deals 8 * 55 / 100 - 2 = 2.
	 */
	void resolveShot()
	{
		int i = target_cursor, damage = 0;
		if(action == 4)
		{
			if(getRandom(100) < getCritical())
			{
				damage = getAtkMax();
			}
			else
			{
				damage = getAtkMin() + getRandom(getAtkMax() - getAtkMin()) - getMonDef(monsterNo[i]);
			}	
		}
		else
		if(action == 5)
		{
			damage = (getAtkMin() + getRandom(getAtkMax() - getAtkMin())) * getSkillValue(1, false) / 100 - getMonDef(monsterNo[i]);
		}
		else
		if(action == 6)
		{
			damage = (getAtkMin() + getRandom(getAtkMax() - getAtkMin())) * getSkillValue(2, false) / 100 - getMonDef(monsterNo[i]);
		}
		if(damage <= 0)
		{
			damage = 1;
		}

		// Only normal shots can miss, with the monster's flee percent as the chance.
		if(getRandom(100) < getMonFlee(monsterNo[i]) && action == 4)
		{
			addEffect(4, monsterX[i], monsterY[i] - 20);
		}
		else
		{
			if(action == 4)
			{
				play(2);
			}
			else
			if(action == 5)
			{
				play(3);
			}
			else
			if(action == 6)
			{
				play(4);
			}

			// A hit equal to max attack shows CRITICAL instead of a number.
			if(damage == getAtkMax())
			{
				addEffect(1, monsterX[i], monsterY[i] - (getMonHeight(monsterNo[i]) >> 1));
			}
			else
			{
				if(action == 6)
				{
					addEffect(8, monsterX[i], monsterY[i] - 20);	
				}
				if(action == 5)
				{
					addEffect(6, monsterX[i], monsterY[i] - 20);
				}
				else
				if(action == 4)
				{
					if(con_time == 0)
					{
						addEffect(2, monsterX[i], monsterY[i] - 20);
					}
					else
					{
						addEffect(7, monsterX[i], monsterY[i] - 20);
					}
				}	
				addNumberEffect(damage, monsterX[i], monsterY[i] - (getMonHeight(monsterNo[i]) >> 1), 0);		
			}

			// A monster dies once its HP goes below 0: the player gets level * 3 zeny, its
			// experience and a drop roll. A survivor goes back to idle, so think runs for it
			// again.
			monsterHp[i] -= damage;
			if(monsterHp[i] < 0)	
			{
				ZENY += getMonLevel(monsterNo[i]) * 3;
				monsterAction[i] = -1;
				putExp(getMonExp(monsterNo[i]));
				getRandomItem(monsterNo[i], false);
			}
			else
			{
				if(monsterAction[i] != 3)
				{
					monsterAction[i] = 0;
				}
			}
		}	
		isCA = 0;
	}

	/**
	 * Past a screen edge the player moves to the neighbouring screen, entering on the opposite
	 * side, and new monsters spawn; plX 132 on screen (0,1) becomes 0 on screen (1,1).
	 */
	void NextField()
	{
		boolean flag = false;

		if(plX < 0)
		{
			flag = true;
			MAPX--;
			plX = 128;
		}
		if(plX > 128)
		{
			flag = true;
			MAPX++;
			plX = 0;
		}
		if(plY < 0)
		{
			flag = true;
			MAPY--;
			plY = 128;
		}
		if(plY > 128)
		{
			flag = true;
			MAPY++;
			plY = 0;
		}
		if(flag)
		{
			initMon();
		}
	}

	void drawCharCursor(Graphics g)
	{
		// The target marker is drawn only while aiming, over the targeted monster's head.
		if(action >= 10)
		{
			drawImage(imgs[28], _cx - 64 + monsterX[target_cursor] - 13, _cy - 64 + monsterY[target_cursor] - getMonHeight(monsterNo[target_cursor]), 0, 0, 23, 17, g);	
			target_aniTurn++;
		}
	}

	/**
	 * Menu cursors bob by default; drawBase passes false for its fixed page arrows.
	 */
	void drawCursor(int kind, int x, int y, Graphics g)
	{
		drawCursor(kind, x, y, g, true);
	}

	void drawCursor(int kind, int x, int y, Graphics g, boolean isAnimated)
	{
		int add = 0;

		if(isAnimated)
		{
			// Selection cursors bob by 0..2 px with the frame counter: left for the right-pointing
			// cursor (kind 0), right for the other.
			add = turn % 3 * (kind == 0 ? -1 : 1);
			drawImage(imgs[0], x + add, y, kind * 7, 0, 7, 7, g);
		}
		else
		{
			drawImage(imgs[0], x , y, kind * 7, 0, 7, 7, g);
		}
	}

	/**
	 * Each run schedules the next one through callSerially, which forms the frame loop.
	 * With SPEED SLOW (isSpeedFast false) each frame waits 100 ms more.
	 */
	public void run()
	{
		if(!isSpeedFast)
		{
			try
			{
				Thread.sleep(100);
			}
			catch(Exception ex)
			{

			}
		}
		// callSerially runs this again after the pending repaint has been served, so each tick
		// paints one frame.
		repaint();
		RagArcher.dis.callSerially(this);
		turn++;
		// Wraps the frame counter long before it could overflow; turn-modulo checks see one uneven
		// step at the wrap.
		if(turn > 10000000)
		{
			turn = 0;
		}
	}
	
	/**
	 * Draws the sw x sh cell at (sx, sy) of a sprite strip by clipping to the target rectangle and
	 * shifting the strip; a null image draws nothing. The clip is reset to the whole screen
	 * afterwards.
	 */
	public void drawImage(Image img, int x, int y, int sx, int sy, int sw, int sh, Graphics g)
	{
		if(img != null)
		{
			g.setClip(x, y, sw, sh);
			g.drawImage(img, x - sx, y - sy, 0);
			g.setClip(0, 0,getWidth(), getHeight());
		}
	}

  	/**
  	 * Mirrored variant using Nokia DirectGraphics. After FLIP_HORIZONTAL, the cell at sx sits at
  	 * width - sx - sw in the flipped strip, so the strip is drawn that far left of x; a 40-px
  	 * strip with 10-px cells puts cell 0 at x - 30.
  	 */
  	public void drawImage(Image img, int x, int y, int sx, int sy, int sw, int sh, int trans, Graphics g)
	{
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		g.setClip(x, y, sw, sh);

		if(trans == 0)
		{
			dg.drawImage(img, x -sx, y - sy, 0, 0);
		}
 		else
		{
			dg.drawImage(img, x - img.getWidth() + sw + sx, y- sy, 0, DirectGraphics.FLIP_HORIZONTAL);
		}
		g.setClip(0, 0,getWidth(), getHeight());
	}	

	/**
	 * Light fill with a dark outer and inner frame and a middle frame between them.
	 */
	void drawGameBox(int x, int y, int w, int h, Graphics g)
	{
		g.setColor(146, 182, 255);
		g.fillRect(x, y, w, h);
		g.setColor(16, 35, 69);
		g.drawRect(x, y, w, h);
		g.drawRect(x + 2, y + 2, w - 4, h - 4);
		g.setColor(73, 109, 170);
		g.drawRect(x + 1, y + 1, w - 2, h - 2);	
	}

	/**
	 * Sound index: 0 menu and village, 1 field, 2 shot or experience, 3 double strafe, 4 charge
	 * arrow, 6 level up.
	 */
	void play(int sound)
	{
		SOUNDt.getInstance().play(sound);
	}

	void stop(boolean isAll)
	{
		// The isAll flag is not read; every call stops through SOUNDt.
		SOUNDt.getInstance().stop();
	}

	/**
	 * Caches each monster sprite by index; a failed load leaves the slot null.
	 */
	void loadMonster(int index)
	{
		try
		{
			if(monsterImgs[index] == null)
			{
				monsterImgs[index] =  Image.createImage(monsterNames[index]);
			} 
			System.gc();
		} 
		catch(Exception e)
		{	
		}
	}

	/**
	 * Sprite file per monster index, in the same order as monInfo and monImgInfo.
	 */
	static String[] monsterNames =
	{
		"/mon_mush.png",
		"/mon_luna.png",
		"/mon_popo.png",
		"/mon_angel.png",
		"/mon_creamy.png",
		"/mon_ghost.png",
		"/mon_smoki.png",
		"/mon_deni.png",
		"/mon_eggyra.png",
		"/mon_horong.png",
		"/mon_nine.png"
	};

	static Image[] monsterImgs = new Image[monsterNames.length];

	/**
	 * Quest goal shown when entering the field while a quest is in progress, indexed by questNo.
	 */
	static String[] questInfo = 
	{
		"CATCH 30 MONSTERS!!",
		"GATHER 50 WOODS!!",
		"GATHER 20 ZILCONS!!",
		"GATHER 30 RED HUB!!",
		"CATCH 20 EGIRAS & HORONGS!!",
		"CATCH 20 NINE-TAILED FOXES!!",
	};
}
