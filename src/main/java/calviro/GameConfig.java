/*
 * Shared static settings read across the game: a small system font and its height, the screen
 * size, and fixed tables of colors, numbers and display text. The screen size starts at zero and
 * is filled in by the MainCanvas constructor, so code that reads it must run after the canvas is
 * built.
 */
package calviro;

import javax.microedition.lcdui.Font;

public class GameConfig {
		/**
		 * fontHeight is read from the font once, when the class loads.
		 */
		static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		static int fontHeight = font.getHeight();
		/**
		 * Both are set to 176 by 208 by MainCanvas, which also sizes its back buffer from them.
		 */
		static int screenWidth = 0;
		static int screenHeight = 0;
		public static final char LINE_BREAK = 13;
		static final short CODE_50_SHORT = 50;
		public static final int highlightColor = 0xFFFF00;
		public static final int CODE_47 = 47;
		public static final int CODE_76 = 76;
		public static final int CODE_7 = 7;
		public static final int CODE_25 = 25;
		public static final int CODE_11 = 11;
		/**
		 * Two rows of three 0xRRGGBB colors.
		 */
		public static final int[][] colorTables = {
		{0xE8ECF8, 0xC0C9E8, 0xD8DEF0},
		{0xF0E7F9, 0xD5BDEA, 0xE3D6F1}
		};

		public static final int[] highlightColors = {
		0xD8DEF0
		};

		public static final byte barSizes[] = { 8, 8, 8, 8 };
		public static final byte sceneIds[] = { 0x0a, 0x09, 0x0f, 0x0e };
		public static final byte stageScores[] = { 50, 30, 70};
		public static final int CODE_12 = 12;
		/**
		 * Row 0 is empty; rows 1 to 5 hold four values each.
		 */
		public static final byte sceneLayouts[][] = {
			{ }, { 0x09, 0x17, 0x1b, 0x13 }, { 0x18, 0x1d, 0x18, 0x0e },
			{ 0x0d, 0x1c, 0x17, 0x10 }, { 0x19, 0x19, 0x1c, 0x08 },
			{ 0x13, 0x20, 0x19, 0x07 }
		};
		public static final String[] personTitles =  { "凡人", "候补生", "候补神", "辅佐神", "神" };
		public static final byte CODE_50 = 0x32;
		public static final byte CODE_22 = 0x16;
		public static final byte CODE_13 = 0x0d;
		public static final byte CODE_0 = 0x00;
		public static final byte CODE_1 = 0x01;
		public static final byte CODE_14 = 0x0e;
		public static final byte CODE_2 = 0x02;
		public static final byte CODE_3 = 0x03;
		/**
		 * Index 0 holds an empty string.
		 */
		public static final String[] categoryNames = {
			"", "健康", "教育", "政治"
		};


		public static final String[] levelNames = { "一般", "良好", "极好"};
}
