/*
 * Runs the application's startup and title sequence. It fades out, shows each intro logo while
 * loading fonts, skins, texts, catalog data and cover art, and asks whether sound should play. It
 * then loops between a blinking cover and a main menu until exit is chosen or a link is launched.
 * runLoop drives it all as one blocking sequence and talks to paint, the key and pointer handlers
 * and the hide/show callbacks only through shared fields such as state, exitRequested,
 * showOverlay, blinkTicks and themeWanted. Because paint chooses what to draw from state alone,
 * each phase sets state before it starts repainting, and any exception ends in an error screen
 * that waits for input.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.AppLink;
import com.norderio.framework.seed.v2r4.ElapsedTimer;
import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Platform;
import com.norderio.framework.seed.v2r4.ResourceLoader;
import com.norderio.framework.seed.v2r4.Screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The state field selects the phase: 1 intro logo, 2 cover with prompt, 3 menu over the cover, 4
 * dialog over the cover or overlay, 5 a black screen behind another screen, 6 error text.
 */
public final class SplashScreen extends Screen {
    /**
     * Intro frames, one per loading step; the intro loop runs once per frame.
     */
    private SpriteSheet logos;
    /**
     * Frame of logos being shown; paint reads it while state is 1.
     */
    private int logoIndex;
    private SpriteSheet coverTitle;
    private SpriteSheet coverBackground;
    private SpriteSheet coverCopyright;
    /**
     * backgroundCount is the number of background frames; backgroundHeight is their heights
     * summed, because paintCover stacks the frames vertically.
     */
    private int backgroundCount;
    private int backgroundHeight;
    private int copyrightCount;
    private int copyrightWidth;
    /**
     * Built once during intro step 3 and reused each time runMenu starts, where it is reset to its
     * first entry.
     */
    private ChoiceScreen menu;
    /**
     * Painted in state 4 instead of the cover while showOverlay is true, for example behind the
     * sound question and the activity screen.
     */
    private BackgroundView overlay;
    private boolean showOverlay;
    /**
     * Counts cover loop passes of about 99 ms each; paintCover uses it to delay and blink the
     * prompt.
     */
    private int blinkTicks;
    private int state;
    /**
     * When true, the next cover pass plays the fade-in transition; set after the sound question
     * and after returning from a game mode.
     */
    private boolean musicRestart;
    /**
     * Stays false until the sound question has been answered, so onShow cannot start the theme
     * during the intro.
     */
    private boolean themeEnabled;
    /**
     * Marks phases in which this screen owns the theme music; onHide stops music and onShow
     * resumes it only while it is true.
     */
    private boolean themeWanted;
    /**
     * Restarted for each logo; paint scales the logo animation by its elapsed milliseconds.
     */
    private ElapsedTimer progressTimer;
    /**
     * Ends whichever wait loop is running (cover, menu or error); set by the input handlers and
     * menu actions and cleared at the start of each loop.
     */
    private boolean exitRequested;
    /**
     * Ends the outer cover/menu loop so runLoop fades out and returns.
     */
    private boolean quitRequested;
    private String errorMessage;
    /**
     * Consecutive '*' or '#' presses on the cover or error screen; any other key resets it, and
     * more than 10 shows the credits.
     */
    private int keyCount;
    // Credits shown after '*' or '#' has been pressed repeatedly on the cover
    private char[] creditsText = {
            '\u00a9', ' ', '2', '0', '0', '9', ' ', 'B', 'l', 'u', 'e', 'f', 'i', 'n', ' ', 'G', 'a', 'm', 'e', 's',
            '~', '~', 'P', 'r', 'o', 'g', 'r', 'a', 'm', 'm', 'i', 'n', 'g', ':', '~',
            'C', 'a', 'r', 'l', 'o', 's', ' ', 'N', 'a', 'v', 'a', 'r', 'r', 'o', '~',
            'P', 'e', 'd', 'r', 'o', ' ', 'L', 'u', 'n', 'a', '~',
            'J', 'o', 'r', 'g', 'e', ' ', 'V', 'i', 'd', 'a', 'l', '~', '~',
            'G', 'r', 'a', 'p', 'h', 'i', 'c', 's', ':', '~',
            'C', 'a', 'r', 'l', 'o', 's', ' ', 'N', 'a', 'v', 'a', 'r', 'r', 'o', '~',
            'E', 'l', 'e', 'n', 'a', ' ', 'P', 'r', 'a', 'd', 'o', '~', '~',
            'S', 'u', 'p', 'p', 'o', 'r', 't', ':', '~',
            'T', 'o', 'm', '\u00e1', 's', ' ', 'R', 'e', 'y', 'e', 's'
    };

    /**
     * Main sequence of the screen, run as one blocking call: intro and loading, sound question,
     * then the cover/menu loop until quitRequested. Every failure is routed to showError instead
     * of propagating.
     */
    protected final void runLoop() {
        try {
            // Fade to black before loading
            new FadeTransition(0).fadeOut();

            // Select the skin files
            SkinRegistry.chooseSkinFiles();

            // Show intro logos
            progressTimer = new ElapsedTimer();
            // Loaded before the collection hint and short pause, so the logo frames are in memory
            // before the first repaint in state 1.
            logos = new SpriteSheet("intro-logos.is");
            // Only a hint to the VM to reclaim memory before the larger loads; nothing here
            // depends on it.
            System.gc();
            Platform.sleep(250L);
            // Each logo index triggers one loading step below, so the loading order depends on the
            // frame count. Indices past 3 only display. themeWanted is true here, so onHide
            // stops music during the intro.
            for (state = 1, themeWanted = true, logoIndex = 0; logoIndex < logos.getFrameCount(); logoIndex++) {
                // Restarting per logo makes paint's 500 ms reveal animation begin from zero for
                // this frame.
                progressTimer.restart();
                // Repaints every 50 ms until 500 ms have passed, so the reveal animation finishes
                // before the loading step below blocks this thread. For example at 250 ms paint
                // shows half of the final offset.
                do {
                    GameView.flushRepaint();
                    Platform.sleep(50L);
                } while (progressTimer.getElapsedMillis() < 500);
                // One more repaint once elapsed time is at least 500, which paint clamps to 500,
                // so the logo sits fully revealed during loading.
                GameView.flushRepaint();

                // Load resources while the logo is shown
                switch (logoIndex) {
                    case 0:
                        // Load fonts
                        Fonts.loadFont("font-big");
                        // cacheSelectedFont acts on the selected font, so each font is selected
                        // right after loading and before caching.
                        Fonts.select("font-big");
                        Fonts.cacheSelectedFont();
                        Fonts.loadFont("font-general");
                        Fonts.select("font-general");
                        Fonts.cacheSelectedFont();
                        Fonts.loadFont("font-big-numbers");
                        Fonts.select("font-big-numbers");
                        Fonts.cacheSelectedFont();

                        // Make a black copy of the general font
                        Fonts.cloneFont("font-general", "font-general-black");
                        // The clone must be selected first because recolorSelectedFont changes
                        // only the selected font.
                        Fonts.select("font-general-black");
                        Fonts.recolorSelectedFont(new int[] {
                                0, -1, -14079703
                        });
                        break;
                    case 1:
                        // Created here because state 4 with showOverlay, which paints it, is
                        // entered only after the intro.
                        overlay = new BackgroundView();

                        // Team badges and country flags are optional
                        try {
                            // Any exception while loading either sheet is swallowed and leaves the
                            // SkinRegistry field as it was, so startup continues without these
                            // images.
                            SkinRegistry.dockedMenuSkin = new SpriteSheet("teams-badges.is");
                        } catch (Exception e) {
                        }
                        try {
                            SkinRegistry.popupSkin = new SpriteSheet("countries-flags.is");
                        } catch (Exception e) {
                        }
                        break;
                    case 2:
                        // Pre-load skins
                        SkinRegistry.loader.get("bottom-bar.is").prepare();
                        // Prepares every skin up front so later screens do not load them; two
                        // names come from SkinRegistry fields rather than literals.
                        SkinRegistry.loader.get("softkeys.is").prepare();
                        SkinRegistry.loader.get(SkinRegistry.dockedMenuSkinName).prepare();
                        SkinRegistry.loader.get(SkinRegistry.popupSkinName).prepare();
                        SkinRegistry.loader.get("filled-selector-skin.is").prepare();
                        SkinRegistry.loader.get("hollow-selector-skin.is").prepare();
                        SkinRegistry.loader.get("scroll-bar-skin.is").prepare();
                        SkinRegistry.loader.get("input-box-skin.is").prepare();
                        SkinRegistry.loader.get("direction-arrows.is").prepare();
                        SkinRegistry.loader.get("calendar-skin.is").prepare();
                        SkinRegistry.loader.get("generic-box-skin.is").prepare();
                        SkinRegistry.loader.get("scoreboard-skin.is").prepare();
                        SkinRegistry.loader.get("title-skin.is").prepare();
                        SkinRegistry.loader.get("hourglass.is").prepare();
                        break;
                    case 3:
                        // The watcher runs only around the heavy loading below; the finally block
                        // stops it even when loading throws.
                        ProgressWatcherThread progressWatcher = new ProgressWatcherThread(2500);

                        progressWatcher.start();
                        try {
                            // Load text strings
                            GameText.texts = ResourceLoader.loadStrings("texts.str");
                            // Copies each string into a named field; the largest index read is
                            // 375, so texts.str must hold at least 376 entries or an
                            // ArrayIndexOutOfBoundsException reaches runLoop's handler and the
                            // error screen.
                            GameText.text0 = GameText.texts[0];
                            GameText.text13 = GameText.texts[13];
                            GameText.text1 = GameText.texts[1];
                            GameText.text2 = GameText.texts[2];
                            GameText.text3 = GameText.texts[3];
                            GameText.text4 = GameText.texts[4];
                            GameText.text5 = GameText.texts[5];
                            GameText.text6 = GameText.texts[6];
                            GameText.text7 = GameText.texts[7];
                            GameText.text8 = GameText.texts[8];
                            GameText.text9 = GameText.texts[9];
                            GameText.text10 = GameText.texts[10];
                            GameText.text11 = GameText.texts[11];
                            GameText.text12 = GameText.texts[12];
                            GameText.text18 = GameText.texts[18];
                            GameText.text14 = GameText.texts[14];
                            GameText.text16 = GameText.texts[16];
                            GameText.text15 = GameText.texts[15];
                            GameText.text17 = GameText.texts[17];
                            GameText.text32 = GameText.texts[32];
                            GameText.text33 = GameText.texts[33];
                            GameText.text34 = GameText.texts[34];
                            GameText.text35 = GameText.texts[35];
                            GameText.text36 = GameText.texts[36];
                            GameText.text285 = GameText.texts[285];
                            GameText.text40 = GameText.texts[40];
                            GameText.text41 = GameText.texts[41];
                            GameText.text65 = GameText.texts[65];
                            GameText.text92 = GameText.texts[92];
                            GameText.text93 = GameText.texts[93];
                            GameText.text94 = GameText.texts[94];
                            GameText.text96 = GameText.texts[96];
                            GameText.text97 = GameText.texts[97];
                            GameText.text98 = GameText.texts[98];
                            GameText.text99 = GameText.texts[99];
                            GameText.text100 = GameText.texts[100];
                            GameText.text101 = GameText.texts[101];
                            GameText.text102 = GameText.texts[102];
                            GameText.text43 = GameText.texts[43];
                            GameText.text44 = GameText.texts[44];
                            GameText.text45 = GameText.texts[45];
                            GameText.text54 = GameText.texts[54];
                            GameText.text46 = GameText.texts[46];
                            GameText.text47 = GameText.texts[47];
                            GameText.text48 = GameText.texts[48];
                            GameText.text49 = GameText.texts[49];
                            GameText.text50 = GameText.texts[50];
                            GameText.text51 = GameText.texts[51];
                            GameText.text52 = GameText.texts[52];
                            GameText.text53 = GameText.texts[53];
                            GameText.text55 = GameText.texts[55];
                            GameText.text56 = GameText.texts[56];
                            GameText.text57 = GameText.texts[57];
                            GameText.text58 = GameText.texts[58];
                            GameText.text66 = GameText.texts[66];
                            GameText.text67 = GameText.texts[67];
                            GameText.text68 = GameText.texts[68];
                            GameText.text69 = GameText.texts[69];
                            GameText.text74 = GameText.texts[74];
                            GameText.text75 = GameText.texts[75];
                            GameText.text78 = GameText.texts[78];
                            GameText.text79 = GameText.texts[79];
                            GameText.text80 = GameText.texts[80];
                            GameText.text81 = GameText.texts[81];
                            GameText.text82 = GameText.texts[82];
                            GameText.text88 = GameText.texts[88];
                            GameText.text89 = GameText.texts[89];
                            GameText.text59 = GameText.texts[59];
                            GameText.text60 = GameText.texts[60];
                            GameText.text61 = GameText.texts[61];
                            GameText.text62 = GameText.texts[62];
                            GameText.text63 = GameText.texts[63];
                            GameText.text64 = GameText.texts[64];
                            GameText.text70 = GameText.texts[70];
                            GameText.text71 = GameText.texts[71];
                            GameText.text72 = GameText.texts[72];
                            GameText.text73 = GameText.texts[73];
                            GameText.text76 = GameText.texts[76];
                            GameText.text77 = GameText.texts[77];
                            GameText.text83 = GameText.texts[83];
                            GameText.text84 = GameText.texts[84];
                            GameText.text85 = GameText.texts[85];
                            GameText.text86 = GameText.texts[86];
                            GameText.text87 = GameText.texts[87];
                            GameText.text90 = GameText.texts[90];
                            GameText.text91 = GameText.texts[91];
                            GameText.text42 = GameText.texts[42];
                            GameText.text113 = GameText.texts[113];
                            GameText.text114 = GameText.texts[114];
                            GameText.text126 = GameText.texts[126];
                            GameText.text127 = GameText.texts[127];
                            GameText.text129 = GameText.texts[129];
                            GameText.text130 = GameText.texts[130];
                            GameText.text131 = GameText.texts[131];
                            GameText.text132 = GameText.texts[132];
                            GameText.text133 = GameText.texts[133];
                            GameText.text134 = GameText.texts[134];
                            GameText.text125 = GameText.texts[125];
                            GameText.text128 = GameText.texts[128];
                            GameText.text115 = GameText.texts[115];
                            GameText.text116 = GameText.texts[116];
                            GameText.text117 = GameText.texts[117];
                            GameText.text119 = GameText.texts[119];
                            GameText.text120 = GameText.texts[120];
                            GameText.text121 = GameText.texts[121];
                            GameText.text122 = GameText.texts[122];
                            GameText.text123 = GameText.texts[123];
                            GameText.text124 = GameText.texts[124];
                            GameText.text135 = GameText.texts[135];
                            GameText.text136 = GameText.texts[136];
                            GameText.text137 = GameText.texts[137];
                            GameText.text138 = GameText.texts[138];
                            GameText.text139 = GameText.texts[139];
                            GameText.text140 = GameText.texts[140];
                            GameText.text141 = GameText.texts[141];
                            GameText.text142 = GameText.texts[142];
                            GameText.text143 = GameText.texts[143];
                            GameText.text144 = GameText.texts[144];
                            GameText.text145 = GameText.texts[145];
                            GameText.text146 = GameText.texts[146];
                            GameText.text147 = GameText.texts[147];
                            GameText.text158 = GameText.texts[158];
                            GameText.text159 = GameText.texts[159];
                            GameText.text160 = GameText.texts[160];
                            GameText.text161 = GameText.texts[161];
                            GameText.text162 = GameText.texts[162];
                            GameText.text163 = GameText.texts[163];
                            GameText.text171 = GameText.texts[171];
                            GameText.text172 = GameText.texts[172];
                            GameText.text173 = GameText.texts[173];
                            GameText.text174 = GameText.texts[174];
                            GameText.text175 = GameText.texts[175];
                            GameText.text176 = GameText.texts[176];
                            GameText.text177 = GameText.texts[177];
                            GameText.text178 = GameText.texts[178];
                            GameText.text183 = GameText.texts[183];
                            GameText.text184 = GameText.texts[184];
                            GameText.text187 = GameText.texts[187];
                            GameText.text185 = GameText.texts[185];
                            GameText.text186 = GameText.texts[186];
                            GameText.text188 = GameText.texts[188];
                            GameText.text189 = GameText.texts[189];
                            GameText.text190 = GameText.texts[190];
                            GameText.text195 = GameText.texts[195];
                            GameText.text196 = GameText.texts[196];
                            GameText.text197 = GameText.texts[197];
                            GameText.text198 = GameText.texts[198];
                            GameText.text199 = GameText.texts[199];
                            GameText.text200 = GameText.texts[200];
                            GameText.text201 = GameText.texts[201];
                            GameText.text202 = GameText.texts[202];
                            GameText.text203 = GameText.texts[203];
                            GameText.text204 = GameText.texts[204];
                            GameText.text205 = GameText.texts[205];
                            GameText.text206 = GameText.texts[206];
                            GameText.text284 = GameText.texts[284];
                            GameText.text207 = GameText.texts[207];
                            GameText.text208 = GameText.texts[208];
                            GameText.text209 = GameText.texts[209];
                            GameText.text210 = GameText.texts[210];
                            GameText.text211 = GameText.texts[211];
                            GameText.text212 = GameText.texts[212];
                            GameText.text213 = GameText.texts[213];
                            GameText.text214 = GameText.texts[214];
                            GameText.text215 = GameText.texts[215];
                            GameText.text218 = GameText.texts[218];
                            GameText.text219 = GameText.texts[219];
                            GameText.text220 = GameText.texts[220];
                            GameText.text221 = GameText.texts[221];
                            GameText.text225 = GameText.texts[225];
                            GameText.text226 = GameText.texts[226];
                            GameText.text227 = GameText.texts[227];
                            GameText.text228 = GameText.texts[228];
                            GameText.text229 = GameText.texts[229];
                            GameText.text230 = GameText.texts[230];
                            GameText.text222 = GameText.texts[222];
                            GameText.text223 = GameText.texts[223];
                            GameText.text224 = GameText.texts[224];
                            GameText.text118 = GameText.texts[118];
                            GameText.text216 = GameText.texts[216];
                            GameText.text217 = GameText.texts[217];
                            GameText.text265 = GameText.texts[265];
                            GameText.text266 = GameText.texts[266];
                            GameText.text267 = GameText.texts[267];
                            GameText.text271 = GameText.texts[271];
                            GameText.text272 = GameText.texts[272];
                            GameText.text273 = GameText.texts[273];
                            GameText.text276 = GameText.texts[276];
                            GameText.text281 = GameText.texts[281];
                            GameText.text282 = GameText.texts[282];
                            GameText.text283 = GameText.texts[283];
                            GameText.text286 = GameText.texts[286];
                            GameText.text287 = GameText.texts[287];
                            GameText.text288 = GameText.texts[288];
                            GameText.text289 = GameText.texts[289];
                            GameText.text290 = GameText.texts[290];
                            GameText.text291 = GameText.texts[291];
                            GameText.text292 = GameText.texts[292];
                            GameText.text293 = GameText.texts[293];
                            GameText.text294 = GameText.texts[294];
                            GameText.text295 = GameText.texts[295];
                            GameText.text296 = GameText.texts[296];
                            GameText.text297 = GameText.texts[297];
                            GameText.text298 = GameText.texts[298];
                            GameText.text299 = GameText.texts[299];
                            GameText.text300 = GameText.texts[300];
                            GameText.text301 = GameText.texts[301];
                            GameText.text302 = GameText.texts[302];
                            GameText.text303 = GameText.texts[303];
                            GameText.text304 = GameText.texts[304];
                            GameText.text305 = GameText.texts[305];
                            GameText.text306 = GameText.texts[306];
                            GameText.text307 = GameText.texts[307];
                            GameText.text308 = GameText.texts[308];
                            GameText.text309 = GameText.texts[309];
                            GameText.text310 = GameText.texts[310];
                            GameText.text311 = GameText.texts[311];
                            GameText.text312 = GameText.texts[312];
                            GameText.text313 = GameText.texts[313];
                            GameText.text314 = GameText.texts[314];
                            GameText.text315 = GameText.texts[315];
                            GameText.text316 = GameText.texts[316];
                            GameText.text317 = GameText.texts[317];
                            GameText.text318 = GameText.texts[318];
                            GameText.text319 = GameText.texts[319];
                            GameText.text320 = GameText.texts[320];
                            GameText.text321 = GameText.texts[321];
                            GameText.text322 = GameText.texts[322];
                            GameText.text323 = GameText.texts[323];
                            GameText.text324 = GameText.texts[324];
                            GameText.text325 = GameText.texts[325];
                            GameText.text326 = GameText.texts[326];
                            GameText.text327 = GameText.texts[327];
                            GameText.text328 = GameText.texts[328];
                            GameText.text329 = GameText.texts[329];
                            GameText.text330 = GameText.texts[330];
                            GameText.text331 = GameText.texts[331];
                            GameText.text332 = GameText.texts[332];
                            GameText.text333 = GameText.texts[333];
                            GameText.text334 = GameText.texts[334];
                            GameText.text335 = GameText.texts[335];
                            GameText.text336 = GameText.texts[336];
                            GameText.text337 = GameText.texts[337];
                            GameText.text338 = GameText.texts[338];
                            GameText.text339 = GameText.texts[339];
                            GameText.text340 = GameText.texts[340];
                            GameText.text341 = GameText.texts[341];
                            GameText.text342 = GameText.texts[342];
                            GameText.text343 = GameText.texts[343];
                            GameText.text344 = GameText.texts[344];
                            GameText.text345 = GameText.texts[345];
                            GameText.text346 = GameText.texts[346];
                            GameText.text347 = GameText.texts[347];
                            GameText.text348 = GameText.texts[348];
                            GameText.text349 = GameText.texts[349];
                            GameText.text350 = GameText.texts[350];
                            GameText.text351 = GameText.texts[351];
                            GameText.text352 = GameText.texts[352];
                            GameText.text353 = GameText.texts[353];
                            GameText.text354 = GameText.texts[354];
                            GameText.text355 = GameText.texts[355];
                            GameText.text356 = GameText.texts[356];
                            GameText.text357 = GameText.texts[357];
                            GameText.text358 = GameText.texts[358];
                            GameText.text359 = GameText.texts[359];
                            GameText.text360 = GameText.texts[360];
                            GameText.text362 = GameText.texts[362];
                            GameText.text363 = GameText.texts[363];
                            GameText.text364 = GameText.texts[364];
                            GameText.text365 = GameText.texts[365];
                            GameText.text366 = GameText.texts[366];
                            GameText.text367 = GameText.texts[367];
                            GameText.text368 = GameText.texts[368];
                            GameText.text369 = GameText.texts[369];
                            GameText.text370 = GameText.texts[370];
                            GameText.text371 = GameText.texts[371];
                            GameText.text372 = GameText.texts[372];
                            GameText.text373 = GameText.texts[373];
                            GameText.text374 = GameText.texts[374];
                            GameText.text375 = GameText.texts[375];

                            // Load catalog data
                            Catalog.loadEntries();

                            // Load splash screen cover sprites
                            loadCover();

                            // Create menu screen (using different menu options based on
                            // the value of the GMG-Mode application property)
                            String menuOptions[], menuDescriptions[];
                            int menuSymbols[];
                            // Links are offered only when this application property is exactly
                            // "On" (case-sensitive); a missing or different value gives zero
                            // links.
                            String WAPFunction = WapLinkRegistry.getProperty("GMG-Mode");
                            boolean WAPPresent = (WAPFunction != null && WAPFunction.equals("On"));
                            // Zero links keeps the six standard entries, one link adds a direct
                            // entry and more than one adds an entry that opens a list.
                            int menuWapContent = (WAPPresent ? WapLinkRegistry.getLinkCount() : 0);
                            if (menuWapContent == 0) { // no WAP/CSL links available
                                menuOptions = new String[] {
                                        GameText.text1, GameText.text2, GameText.text3, GameText.text4, GameText.text5,
                                        GameText.text6
                                };
                                // Ids returned by getSelectedId and switched on in runMenu; they
                                // stay fixed whichever entries are present.
                                menuSymbols = new int[] {
                                        0, 1, 2, 3, 4, 5
                                };
                                menuDescriptions = new String[] {
                                        GameText.text7, GameText.text8, GameText.text9, GameText.text10, GameText.text11,
                                        GameText.text12
                                };
                            } else if (menuWapContent == 1) { // one link available
                                // The link entry goes just before the last standard entry, so the
                                // entry with id 5 (exit in runMenu) stays at the bottom.
                                menuOptions = new String[] {
                                        GameText.text1, GameText.text2, GameText.text3, GameText.text4, GameText.text5,
                                        WapLinkRegistry.getMenu(0), GameText.text6
                                };
                                // Id 100 makes runMenu open link 0 directly.
                                menuSymbols = new int[] {
                                        0, 1, 2, 3, 4, 100, 5
                                };
                                menuDescriptions = new String[] {
                                        GameText.text7, GameText.text8, GameText.text9, GameText.text10, GameText.text11,
                                        WapLinkRegistry.getDescription(0), GameText.text12
                                };
                            } else { // several links available
                                // Label and description come from entries 0 and 2 of csl.str,
                                // which is loaded separately for each.
                                menuOptions = new String[] {
                                        GameText.text1, GameText.text2, GameText.text3, GameText.text4, GameText.text5,
                                        ResourceLoader.loadStrings("csl.str")[0], GameText.text6
                                };
                                // Id 200 makes runMenu show a list of every link.
                                menuSymbols = new int[] {
                                        0, 1, 2, 3, 4, 200, 5
                                };
                                menuDescriptions = new String[] {
                                        GameText.text7, GameText.text8, GameText.text9, GameText.text10, GameText.text11,
                                        ResourceLoader.loadStrings("csl.str")[2], GameText.text12
                                };
                            }
                            // Options and ids are parallel arrays; descriptions are attached
                            // afterwards in the same order.
                            menu = new ChoiceScreen(menuOptions, menuSymbols, "font-big", 33, 0);
                            menu.setChoices(menuDescriptions);
                        } finally {
                            // Stopped here whether loading succeeded or threw.
                            progressWatcher.requestStop();
                        }
                        break;
                }

                // Fade to black before the next logo
                new FadeTransition(0).fadeOut();
                // Short black pause between logos.
                Platform.sleep(250L);
            }
            // Intro done; the logo sheet is released because only state 1 paints it.
            themeWanted = false;
            logos = null;

            // Ask whether sound should be played
            showOverlay = true;
            // State 4 with showOverlay makes paint draw the overlay behind the sound question.
            state = 4;
            themeWanted = true;
            // If the view reports it was exited, sound is turned off; otherwise sound is enabled
            // and the theme starts looping.
            TextView titleTextView = new TextView(GameText.text0, "font-general");
            titleTextView.setEnterFeedback(true);
            titleTextView.setExitFeedback(true);
            titleTextView.clearEnterEffect(0);
            titleTextView.setExitEffect(0xFFFFFF);
            titleTextView.activate(true);
            titleTextView.show();
            if (titleTextView.isExited()) {
                Platform.setSoundEnabled(false);
            } else {
                Platform.setSoundEnabled(true);
                Platform.playMusic("theme-a.mid", true);
            }
            // Back to the cover look, and musicRestart makes the first cover pass run the fade-in.
            showOverlay = false;
            musicRestart = true;
            // From here on, onShow may resume music when the app returns to the foreground.
            themeEnabled = true;

            // Each pass shows the cover until input arrives, then the menu; runMenu sets
            // quitRequested on exit or after launching a link.
            do {
                // Show cover
                if (coverTitle == null) {
                    // Reached when the intro had fewer than four logos, so step 3 never loaded the
                    // cover.
                    loadCover();
                }
                // Resetting the counter makes the prompt wait about three seconds (30 passes at 99
                // ms) every time the cover returns.
                blinkTicks = 0;
                state = 2;
                themeWanted = true;
                // Cleared before the wait loop; otherwise the flag left set by runMenu would end
                // the cover at once.
                exitRequested = false;
                if (musicRestart) {
                    musicRestart = false;
                    // Runs only after the sound question or after a game mode, not after simple
                    // dialogs.
                    new FadeTransition(0xFFFFFF, 1000).fadeIn();
                }
                showOverlay = false;
                do {
                    // Show credits if '*' or '#' is pressed repeatedly
                    if (keyCount > 10) {
                        TextView.showWithLabel(null, new String(creditsText));
                        // Reset so that another eleven presses are needed to show the credits
                        // again.
                        keyCount = 0;
                    }
                    // Drives the prompt blink: visible when the count is above 30 and count % 15
                    // is below 10, so pass 31 shows it, passes 40 to 44 hide it, giving 10 on and
                    // 5 off.
                    blinkTicks++;
                    GameView.flushRepaint();
                    Platform.sleep(99L);
                } while (!exitRequested);

                // Show menu
                runMenu();
            } while (!quitRequested);
            // Final fade and pause before runLoop returns.
            new FadeTransition(0).fadeOut();
            Platform.sleep(500L);
        } catch (Exception e) {
            // Any exception raised in the sequence, including missing resources or text entries,
            // ends here; runLoop returns once the error screen is dismissed.
            showError(e);
        }
    }

    /**
     * Logs the exception, keeps its text for paint and spins in state 6 until exitRequested is set
     * by a tap or by a key other than '*' or '#'.
     */
    private void showError(Exception e) {
        e.printStackTrace();
        errorMessage = e.toString();
        // Cleared first so a tap or key press from before the error does not dismiss it at once.
        exitRequested = false;
        for (state = 6, themeWanted = true; true; ) {
            GameView.flushRepaint();
            Platform.sleep(50L);
            if (exitRequested) {
                break;
            }
        }
    }

    private void loadCover() {
        coverTitle = new SpriteSheet("cover-title.si");

        // Declare variable for loop conditions
        int idx;

        // Load copyright notice
        coverCopyright = new SpriteSheet("cover-copyright.is");
        copyrightCount = coverCopyright.getFrameCount();

        // Load background and sum up its height, if available
        try {
            coverBackground = new SpriteSheet("cover-background.is");
            backgroundCount = coverBackground.getFrameCount();
            // Sums the frame heights from last to first; order does not matter, for example
            // heights 100 and 120 give 220.
            for (backgroundHeight = 0, idx = backgroundCount; --idx >= 0; ) {
                backgroundHeight += coverBackground.getFrameHeight(idx);
            }
        } catch (Exception exception) {
            // The background is optional
        }

        // Sum up the width of the copyright notice
        for (copyrightWidth = 0, idx = copyrightCount; --idx >= 0; ) {
            // Same summing for widths, used to space the frames evenly in paintCover.
            copyrightWidth += coverCopyright.getFrameWidth(idx);
        }
    }

    /**
     * Shows the menu repeatedly, acting on each chosen id, until an action sets exitRequested;
     * simple dialogs come back to the menu.
     */
    private void runMenu() {
        for (state = 3, themeWanted = true, exitRequested = false, menu.reset(0); true; ) {
            menu.show();
            switch (menu.getSelectedId()) {
                // The char constants are promoted to int, so these cases match ids 0 to 5.
                case (char) 0:
                    new FadeTransition(0, 250).fadeOut();
                    // State 5 makes this screen paint only black while the name entry screen is
                    // shown.
                    state = 5;
                    themeWanted = false;
                    NameEntryScreen nameEntryScreen = new NameEntryScreen();
                    nameEntryScreen.show();
                    // Only result 2 starts the activity; any other result goes straight back to
                    // the cover.
                    if (nameEntryScreen.getResult() == 2) {
                        String text = nameEntryScreen.getSelectedText();
                        int categoryIndex = nameEntryScreen.getCategoryIndex();
                        int selectedValue = nameEntryScreen.getSelectedValue();
                        // The activity is shown with the overlay painted behind it.
                        state = 4;
                        showOverlay = true;
                        TrackSet tvChannel = new TrackSet(text, categoryIndex, selectedValue);
                        Activity activity = new Activity(tvChannel, true, this);
                        activity.show();
                        // The activity ended, so the theme is started again.
                        Platform.playMusic("theme-a.mid", true);
                    }
                    // Leaves the menu, and the next cover pass fades in.
                    musicRestart = true;
                    exitRequested = true;
                    break;
                case (char) 1:
                    // themeWanted is false here so onHide does not stop music that the main
                    // screen may be using.
                    state = 5;
                    themeWanted = false;
                    new MainScreen().show();
                    // Same return path as the previous case: cover with fade-in.
                    musicRestart = true;
                    exitRequested = true;
                    break;
                // The prompt reads text13 while sound is on and text0 while off; a positive answer
                // toggles sound and restarts the theme when it is turned on.
                case (char) 2: // Sound on/off
                    state = 4;
                    themeWanted = true;
                    boolean soundEnabled;
                    if (TextView.showPage((soundEnabled = Platform.isSoundEnabled()) ? GameText.text13 : GameText.text0)) {
                        if (soundEnabled) {
                            Platform.setSoundEnabled(false);
                        } else {
                            Platform.setSoundEnabled(true);
                            Platform.playMusic("theme-a.mid", true);
                        }
                    }
                    break;
                case (char) 3:
                    state = 4;
                    // Plain dialog over the cover; the menu then shows again.
                    TextView.showWithText(GameText.text14, GameText.text15);
                    break;
                case (char) 4: // About, with the application version
                    state = 4;
                    // The body is text375, the MIDlet-Version application property, a "~~"
                    // separator and text17.
                    TextView.showWithText(GameText.text16,
                            GameText.text375 + AppLink.midlet.getAppProperty("MIDlet-Version") + "~~"
                                    + GameText.text17);
                    break;
                case (char) 5: // Exit
                    // Both flags are set: exitRequested ends this loop and quitRequested ends the
                    // cover loop in runLoop.
                    quitRequested = true;
                    exitRequested = true;
                    break;
                case 100: // Single link
                    // Offered only when exactly one link exists.
                    openWapLink(0);
                    break;
                case 200: // Link list
                    // Offered only when more than one link exists.
                    runLanguageMenu();
                    break;
                default:
                    // Any other id returns to the cover without quitting.
                    exitRequested = true;
                    break;
            }

            // Back to the menu state unless leaving
            if (!exitRequested) {
                // Dialogs switched state to 4; restoring 3 makes paint draw the menu background
                // again.
                state = 3;
            } else {
                break;
            }
        }
    }

    /**
     * Asks for confirmation with the link's message and, if accepted, hands the link's URL to
     * platformRequest and sets both exit flags so the whole sequence ends. The caller's state and
     * themeWanted are saved and restored, so the menu it came from paints correctly afterwards.
     */
    private void openWapLink(int index) {
        int previousState = state;
        boolean previousThemeWanted = themeWanted;
        state = 4;
        themeWanted = true;
        if (TextView.showPage(WapLinkRegistry.getMessage(index))) {
            try {
                // Launch the link
                AppLink.midlet.platformRequest(WapLinkRegistry.getUrl(index));
                exitRequested = true;
                quitRequested = true;
            } catch (Exception e) {
                // Show error
                TextView.showWithLabel("WAP ERROR ?", ResourceLoader.loadStrings("csl.str")[1]);
            }
        }
        state = previousState;
        themeWanted = previousThemeWanted;
    }

    /**
     * Lists every link with its description; each id equals the link index so it can be passed
     * directly to openWapLink. The loop ends on a negative id or once a link has been launched.
     */
    private void runLanguageMenu() {
        // Create a menu with one entry per link
        ChoiceScreen languageMenu;
        String menuOptions[], menuDescriptions[];
        int menuSymbols[];
        int wapContentCount = WapLinkRegistry.getLinkCount();
        menuOptions = new String[wapContentCount];
        menuDescriptions = new String[wapContentCount];
        menuSymbols = new int[wapContentCount];
        // Fills the three parallel arrays from the registry, index by index.
        for (int i = 0; i < wapContentCount; i++) {
            menuOptions[i] = WapLinkRegistry.getMenu(i);
            menuDescriptions[i] = WapLinkRegistry.getDescription(i);
            menuSymbols[i] = i;
        }
        languageMenu = new ChoiceScreen(menuOptions, menuSymbols, "font-big", 33, 0);
        languageMenu.setChoices(menuDescriptions);
        // Show menu
        boolean done = false;
        do {
            languageMenu.show();
            int selected;
            // A negative id ends the list; a launched link sets quitRequested, which also ends the
            // loop, and exitRequested then ends runMenu.
            if ((selected = languageMenu.getSelectedId()) >= 0) {
                // Try to launch the link
                openWapLink(selected);
            } else {
                done = true;
            }
        } while (!done && !quitRequested);
    }

    /**
     * Clears to black and then draws according to state; state 5 and any unmatched value leave the
     * screen black.
     */
    public final void paint(Graphics graphics) {
        // Clear screen
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, GameView.width, GameView.height);

        // Paint screen contents
        switch (state) {
            case 1: // intro-logos.is
                // The frame is drawn twice, each copy clipped to one half of the screen and offset
                // from the centre by halfLogoShown, which grows linearly to half the frame width
                // over 500 ms. For example a frame 80 wide at 250 ms gives 40 * 250 / 500 = 20.
                int halfLogoWidth = logos.getFrameWidth(logoIndex) / 2;
                int halfLogoShown = halfLogoWidth * Math.min(500, progressTimer.getElapsedMillis()) / 500;
                // Clips to the left half for the first copy and to the right half for the second.
                graphics.setClip(0, 0, GameView.halfWidth, GameView.height);
                logos.paintFrame(graphics, logoIndex, GameView.halfWidth - halfLogoShown, GameView.halfHeight, -16777210, 0);
                graphics.setClip(GameView.halfWidth, 0, GameView.width, GameView.height);
                logos.paintFrame(graphics, logoIndex, GameView.halfWidth + halfLogoShown, GameView.halfHeight, -16777206, 0);
                // Restores the full clip so later drawing is not limited to one half.
                graphics.setClip(0, 0, GameView.width, GameView.height);
                break;
            case 2: // cover
                paintCover(graphics);
                break;
            case 3: // menu
                paintCover(graphics);
                break;
            case 4: // dialogs
                if (showOverlay) {
                    overlay.paint(graphics);
                } else {
                    paintCover(graphics);
                }
                break;
            case 6: // error
                // The error screen is a blue background with white text.
                graphics.setColor(0x000000FF);
                graphics.fillRect(0, 0, GameView.width, GameView.height);
                graphics.setColor(0x00FFFFFF);
                int errorLineY = 5;
                // The message is split at spaces and dots into lines, drawn centred from y = 5 at
                // the default font height minus 2 apart.
                String errorLines[] = Fonts.splitText(errorMessage, new char[] {
                        ' ', '.'
                });
                Font errorFont = Font.getDefaultFont();
                int errorLineHeight = errorFont.getHeight() - 2;
                for (int i = 0; i < errorLines.length; i++) {
                    graphics.drawString(errorLines[i], GameView.halfWidth, errorLineY, Graphics.HCENTER | Graphics.TOP);
                    errorLineY += errorLineHeight;
                }
                break;
        }
    }

    private void paintCover(Graphics graphics) {
        // Draw background, if present
        if (coverBackground != null) {
            int backgroundY = 0;
            // A background taller than the screen is shifted up to halfHeight - 88 unless that
            // leaves a gap above or below, in which case it is drawn from the top. For example a
            // screen 120 high gives -28; a 200 high background then ends at 172, past the bottom,
            // so -28 stays.
            if (backgroundHeight > GameView.height) {
                backgroundY = GameView.halfHeight - 88;
                if (backgroundY > 0 || backgroundY + backgroundHeight < GameView.height) {
                    backgroundY = 0;
                }
            }
            // Frames are stacked top to bottom starting at backgroundY.
            for (int i = 0; i < backgroundCount; i++) {
                coverBackground.paintFrame(graphics, i, GameView.halfWidth, backgroundY, -16777199, 0);
                backgroundY += coverBackground.getFrameHeight(i);
            }
        }

        // Draw cover image
        if (coverTitle != null) {
            // Title frame 0 is drawn at the top centre, over the background.
            coverTitle.paintFrame(graphics, 0, GameView.halfWidth, 0, -16777199, 0);
        }

        if (state == 2) {
            // Draw copyright notice
            if (coverCopyright != null) {
                // Spreads the frames with equal gaps. For example width 240, total frame width 180
                // and 3 frames give spacing 20, a first x of 10, and each next x as the previous x
                // plus that frame's width plus 20.
                int spacing = (GameView.width - copyrightWidth) / copyrightCount;
                int destinationX = spacing / 2;
                for (int i = 0; i < copyrightCount; i++) {
                    coverCopyright.paintFrame(graphics, i, destinationX, GameView.height, -16777180, 0);
                    destinationX += coverCopyright.getFrameWidth(i) + spacing;
                }
            }

            // Draw blinking prompt
            if (blinkTicks > 30 && blinkTicks % 15 < 10) {
                Fonts.select("font-general");
                Fonts.drawString(graphics,
                        GameView.halfWidth,
                        GameView.height - coverCopyright.getFrameHeight(0) * 3 / 2,
                        -16777183, GameText.text18);
            }
        }
    }

    /**
     * themeWanted is false while the name entry or main screen is shown, so their audio is left
     * alone when this screen is hidden.
     */
    public final void onHide() {
        // Stop music
        if (themeWanted) {
            Platform.stopMusic();
        }
    }

    /**
     * Requires themeEnabled, so returning to the foreground never starts the theme before the
     * sound question has been answered.
     */
    public final void onShow() {
        // Resume music
        if (themeEnabled && themeWanted) {
            Platform.playMusic("theme-a.mid", true);
        }
    }

    /**
     * Keys matter only on the cover and the error screen; other states ignore them. The comparison
     * relies on the star and pound key codes being the character codes of '*' and '#'. For example
     * eleven '*' presses make keyCount 11, which is above 10, so the cover loop shows the credits
     * on its next pass.
     */
    public final void keyPressed(int key) {
        // Handle key pressing
        if (state == 2 || state == 6) {
            // '*' and '#' count towards showing the credits, any other key leaves
            if (key == '*' || key == '#') {
                keyCount++;
            } else {
                exitRequested = true;
                keyCount = 0;
            }
        }
    }

    /**
     * Sets the flag in any state; loops that do not wait on it clear it when they start, so a tap
     * during the intro does not skip the cover.
     */
    public final void pointerPressed(int x, int y) {
        exitRequested = true;
    }
}
