/*
 * Drives the game's non-play screens on a Nokia full-screen canvas: the loading bar, splash
 * flashes, intro, main and pause menus, paged help and about text, the top-score table, a country
 * picker and the exit path. One static integer, ShinyDiscoBalls_N40.screenState, selects what
 * paint draws and how keyPressed and handleSelect react. Many paint branches are transitional: in
 * one frame they load images, set the next state and hand the display to another screen. Menu
 * choices map to states by their index, so the order of menuItems and pauseItems must match
 * handleSelect. parseScores fills the six-slot score table from a delimited string, and the
 * country picker passes its result to nameForm and scoreForm.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas {
    int bonusPoints = 0;
    
	/**
	 * Number of pages of the text being shown; drawPagedText recomputes it on every paint and uses
	 * it to clamp pageIndex.
	 */
	int pageCount = 0;
    /**
     * Incremented once at the start of every paint call.
     */
    int frameCount = 0;
    /**
     * Drawn only in the loading state. State 2 will not draw the menu until both this and
     * introImage are null.
     */
    Image loadingImage;
    Image introImage;
	/**
	 * Loaded once in the constructor and left alone by releaseImages, so the intro text,
	 * instructions and country picker can always draw it.
	 */
	Image playImage;
	Image titleImage;
    /**
     * Background for every menu and text screen. Only loadMenuImages loads it, so a state that
     * draws it must follow one that called that method, such as a transitional state or 11112.
     */
    Image menuImage;
    /**
     * Current page of paged text, counted from 1 once drawPagedText has clamped it. handleSelect
     * resets it to 0, which the next draw raises to 1.
     */
    public int pageIndex = 0;
    /**
     * Cleared to 0 whenever the main menu is drawn; nothing in this class sets it to anything
     * else.
     */
    public int pendingReset = 0;
    
    ShinyDiscoBalls_N40 midlet;
    /**
     * Counter for the loading bar and the flash screens, advanced by 5 per frame. It is reset at
     * 100 or 120, so it stays within byte range below 127.
     */
    byte progress = 0;
    /**
     * While true, the 2/4/6/8/5 key groups are ignored; star and pound are still handled.
     */
    boolean inputLocked = false;
    /**
     * Set when the player is sent to nameForm or scoreForm to enter a name. When the country
     * picker confirms, it uses this flag to choose between scoreForm and the main menu.
     */
    boolean nameEntryPending = false;
    /**
     * Set in state 15 when a game is paused to the menu. While true, state 20 skips the intro text
     * and hands the display straight back to gameCanvas. It is cleared when a new game is chosen.
     */
    boolean continueAvailable = false;
    /**
     * Six slots. Indexes 0 to 4 form the table shown in state 23; index 5 holds the current
     * candidate's name and score.
     */
    String[] topNames = {"A", "B", "C", "D", "E", "F" };
    int[] topScores = {0, 0, 0, 0, 0, 0};
    /**
     * Order matters. handleSelect maps index i to state 20 + i, except index 2, which toggles
     * sound and is recognised by its exact text "Sound On" or "Sound Off". The transitional states
     * relabel item 0 as "Play Again" or "Continue".
     */
    String[] menuItems = { "Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About Examplesoft", "Exit" };
    /**
     * Index order matches the switch in handleSelect: 0 resumes, 1 starts over, 2 opens the main
     * menu, 3 exits.
     */
    String[] pauseItems = {"Continue", "New Game", "Main Menu", "Exit"};
    int menuIndex = 0;
    int pauseIndex = 0;
    /**
     * Set to 0 when returning to the menus and to 2 when handing over to gameCanvas. The top-score
     * screen draws only while it is 0.
     */
    int returnState = 0;
    /**
     * A fresh array is assigned on each paint of a text screen before drawPagedText reads it.
     */
    String[] textLines;
    
    /**
     * Twenty-six letters, one per row of countries; countryIndex indexes both arrays.
     */
    String[] letters = {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
    /**
     * Row k lists countries beginning with letters[k]. Every row ends with "other", so no row is
     * empty and countryItemIndex 0 is always valid after a letter change.
     */
    String[][] countries = {{"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"}, 
    {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"}, 
    {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"}, 
{"Denmark", "other"}, 
{"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"}, 
{"Finland", "France", "other"}, 
{"Germany", "Ghana", "Greece", "other"}, 
{"Hong Kong", "Hungary", "other"}, 
{"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"}, 
{"Jamaica", "Japan", "Jordan", "other"}, 
{"Kazakhstan", "Kenya", "Kuwait", "other"}, 
{"Latvia", "Lebanon", "Libya", "Lithuania", "other"}, 
{"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"}, 
{"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"}, 
{"Oman", "other"}, 
{"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"}, 
{"Qatar", "other"}, 
{"Romania", "Russia", "other"}, 
{"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"}, 
{"Taiwan", "Tanzania", "Thailand", "Turkey", "other"}, 
{"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"}, 
{"Venezuela", "Vietnam", "other"}, 
{"other"}, 
{"other"}, 
{"Yemen", "other"}, 
{"Zambia", "Zimbabwe", "other"}
    };
    /**
     * Ranges from 0 to 25 and wraps at both ends in keyPressed. The bound 25 is hard-coded there,
     * so it must match the number of rows.
     */
    int countryIndex = 0;
    /**
     * Position within the current row. Pressing left or right resets it to 0.
     */
    int countryItemIndex = 0;
    
    /**
     * Loads four images in order inside one try block. If one load fails, the stack trace is
     * printed, and that image and every image after it stay null. menuImage is not loaded here.
     */
    public GameCanvas(ShinyDiscoBalls_N40 midlet){                         
        this.midlet = midlet;
        try {
            introImage = Image.createImage("/intro.png");
            loadingImage = Image.createImage("/loading.png");
            playImage = Image.createImage("/p.png");
            titleImage = Image.createImage("/mtitle.png");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    
    
    /**
     * Drops the references to the large screen images and requests garbage collection so memory is
     * free before the next load; playImage is kept.
     */
    public final void releaseImages() {
        introImage = null;
         loadingImage = null;
         titleImage = null;
        menuImage = null;
        System.gc();
    }
    
    /**
     * Calls unloadImages on the midlet's gameCanvas, then loads the menu background and the
     * title. Every transitional state passes through here, so each one gets a freshly loaded pair.
     */
    private void loadMenuImages() {
        midlet.gameCanvas.unloadImages();
            try {
                menuImage = Image.createImage("/menu.png");
                titleImage = Image.createImage("/mtitle.png");
            } catch(Exception e) {
                e.printStackTrace();
            }
    }
    
    /**
     * Loads introImage again after leaving the intro released it, so states 9 and 10 can draw it.
     */
    private void loadIntroImage() {
        try {
            introImage = Image.createImage("/intro.png");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Clears a fixed 250 by 250 area to black, counts the frame, then draws or acts according to
     * screenState. Transitional states do their work while painting, so a state such as 17 takes
     * effect only when the canvas is next repainted.
     */
    public final void paint(Graphics g) {
        g.setFont(midlet.font);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 250, 250);
        frameCount++;
        switch(ShinyDiscoBalls_N40.screenState) {
		// Loading bar. It is 100 pixels wide and grows by 5 per frame, so it fills after 20
		// paints. The next state then depends on gameOverState: 0 leads to intro state 1 and 1
		// leads to flash state 8888. Any other value returns with progress already reset, so the
		// bar restarts and the state stays 0.
		case 0: /* loading state */
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, midlet.width, midlet.height);
                    g.drawImage(loadingImage, midlet.width / 2, midlet.height / 2, g.HCENTER|g.VCENTER);
                    g.setColor(255, 255, 255);
                    g.fillRect(midlet.width / 2 - 50, midlet.height - 20, 100, 8);
                    g.setColor(255, 0, 0);
                    progress += 5;
                    g.fillRect(midlet.width / 2 - 50, midlet.height - 20, progress, 8);
                    g.setColor(0, 0, 0);
                    g.drawRect(midlet.width / 2 - 50, midlet.height - 20, 100, 8);
                    if(progress >= 100) {
                        progress = 0;
                        int nextState = 0;
                        
                        switch(midlet.scoreSaver.gameOverState) {
                            case 0:
                                nextState = 1;
                                break;
                            case 1:
                                nextState = 8888;
                                break;
                            default:
                                return;
                        }
                        ShinyDiscoBalls_N40.screenState = nextState;
                    }
					break;
                // Intro screen. The player is started on every paint, and any exception from it is
                // ignored. Selecting here leads to state 11112.
                case 1:
                    try {
                        midlet.player.start();
                    } catch(Exception e) {
                        
                    }
                    g.drawImage(introImage, midlet.width / 2, 0, g.HCENTER|g.TOP);
                    break;
                // Main menu. Drawing waits until introImage and loadingImage are both null. If
                // either is still set, this frame only drops them and requests garbage collection,
                // leaving the black fill, and the menu appears on the next repaint.
                case 2:
                    if(introImage == null && loadingImage == null) {
                        if(pendingReset != 0) {
                            pendingReset = 0;
                        }
                        
                        g.setColor(0,0,0);
                        g.fillRect(0, 0, midlet.width, midlet.height);
                        
                        g.drawImage(menuImage, midlet.width / 2, 0, g.HCENTER|g.TOP);
                        g.drawImage(titleImage, midlet.width / 2, 10, g.HCENTER|g.TOP);
                        // Items are drawn 15 pixels apart starting at y 50, with the selected one
                        // in selectedFont. For example, menuIndex 3 draws the fourth item at y 95,
                        // highlighted.
                        for(int i = 0; i < menuItems.length; i++) {
                            if(i != menuIndex) {
                                FontRenderer.drawText(g, menuItems[i], midlet.width / 2, 50 + i * 15, g.TOP | g.LEFT, 0, FontRenderer.normalFont);
                            } else {
                                FontRenderer.drawText(g, menuItems[i], midlet.width / 2, 50 + i * 15, g.TOP | g.LEFT, 0, FontRenderer.selectedFont);
                            }
                        }
                    } else {
                        introImage = null;
                        loadingImage = null;
                        System.gc();
                    }
                    break;
                // Placeholder scorecard screen; select moves on to state 13.
                case 910:
                    FontRenderer.drawText(g, "scorecard", midlet.width/2, midlet.height/2-23, g.TOP | g.LEFT,0,FontRenderer.selectedFont);
                    break;
                // Flash screen. progress reaches 120 after 24 frames; the state then moves to
                // intro state 1 and the scoreSaver's flashTimer is incremented.
                case 8888:
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, midlet.width, midlet.height);
                    g.drawImage(midlet.scoreSaver.flashImage, midlet.width / 2, midlet.height / 2, g.HCENTER | g.VCENTER);
                    progress += 5;
                    
                    if(progress >= 120) {
                        progress = 0;
                        ShinyDiscoBalls_N40.screenState = 1;
                        midlet.scoreSaver.flashTimer++;
                    }
                    break;
                // Pause menu, drawn with the same layout as the main menu.
                case 100:
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, midlet.width, midlet.height);
                    g.drawImage(menuImage, midlet.width / 2, 0, g.HCENTER | g.TOP);
                    g.drawImage(titleImage, midlet.width / 2, 10, g.HCENTER | g.TOP);
                    for (int i = 0; i < pauseItems.length; i++) {
                        if (i == pauseIndex)
                            FontRenderer.drawText(g, pauseItems[i], midlet.width / 2, 50 + i * 15, g.TOP | g.LEFT, 0, FontRenderer.selectedFont);
                        else
                            FontRenderer.drawText(g, pauseItems[i], midlet.width / 2, 50 + i * 15, g.TOP | g.LEFT, 0, FontRenderer.normalFont);
                    }
                    break;
                // Intro text shown before play; select then starts a new game through
                // handleSelect. When a paused game can be continued, this state draws nothing and
                // hands the display back to gameCanvas.
                case 20:
                    if(!continueAvailable) {
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, midlet.width, midlet.height);
                        g.drawImage(menuImage, midlet.width / 2, 0, g.HCENTER | g.TOP);
                        g.drawImage(titleImage, midlet.width / 2, 10, g.HCENTER | g.TOP);
                        textLines = new String[]{ "Bring back the", "seventies with", "those mesmerizing,", "hypnotizing, shiny", "disco balls. Slap", "on the hair gel,", "put on those flares", "and show your moves", "in a game that will", "light up your phone", "if not the", "dance floor." };
                        drawPagedText(g, textLines, 50, 12);
                        g.drawImage(playImage, midlet.width / 2, midlet.height - 10, g.HCENTER | g.BOTTOM);
                    } else {
                        returnState = 2;
                        midlet.display.setCurrent(midlet.gameCanvas);
                    }
					break;
                // The same flash as 8888 but leading to state 20. It is chosen when a new game
                // starts while gameOverState is 1.
                case 88888:
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, midlet.width, midlet.height);
                    g.drawImage(midlet.scoreSaver.flashImage, midlet.width / 2, midlet.height / 2, g.HCENTER | g.VCENTER);
                    progress += 5;
                    
                    if(progress >= 120) {
                        progress = 0;
                        ShinyDiscoBalls_N40.screenState = 20;
                        midlet.scoreSaver.flashTimer++;
                    }
                    break;
                // Transitional: reloads the menu images and introImage, relabels item 0, sets state
                // 9 and shows menuCanvas. States 18, 19, 16 and 9999 follow the same pattern with
                // other target states.
                case 17:
                    loadMenuImages();
                    loadIntroImage();
                    drawLoading(g);
                    menuItems[0] = "Play Again";
                    returnState = 0;
                    ShinyDiscoBalls_N40.screenState = 9;
                    midlet.display.setCurrent(midlet.menuCanvas);
                break;
                case 18:
                    drawLoading(g);
                    loadMenuImages();
                    loadIntroImage();
                    menuItems[0] = "Play Again";
                    returnState = 0;
                    ShinyDiscoBalls_N40.screenState = 10;
                    midlet.display.setCurrent(midlet.menuCanvas);
                break;
                case 19:
                    drawLoading(g);
                    loadMenuImages();
                    menuItems[0] = "Play Again";
                    returnState = 0;
                    ShinyDiscoBalls_N40.screenState = 13;
                    midlet.display.setCurrent(midlet.menuCanvas);
                break;
                // Loads the menu images and sends the player to nameForm with nameEntryPending
                // set. The state stays 13, where the star and pound keys handle it.
                case 13:
                    loadMenuImages();
                    menuItems[0] = "Play Again";
                    nameEntryPending = true;
                    returnState = 0;
                    midlet.display.setCurrent(midlet.nameForm);
                break;
                // Instructions. The 12 lines fit one page of 12, so no scroll markers appear. The
                // heading is at y 50 and the text starts at y 60.
                case 21:
                    g.drawImage(menuImage, midlet.width / 2, 0, g.HCENTER | g.TOP);
                    g.drawImage(titleImage, midlet.width / 2, 10, g.HCENTER | g.TOP);
                    textLines = new String[]{ "Use the mobile","keypad (2,4,6,8)", "to navigate.", "Remove 2 or more", "groups of connected", "shiny disco balls", "to score points.", "Larger groups get", "you more points.", "Good luck and keep", "the spirit of the", "70's alive." };
                    drawPagedText(g, textLines, 60, 12);
                    
                    if(ShinyDiscoBalls_N40.screenState == 21) {
                        FontRenderer.drawText(g, "Instructions", midlet.width / 2, 50, g.TOP | g.LEFT, 0, FontRenderer.normalFont);
                    } else {
                        g.drawImage(playImage, midlet.width / 2, midlet.height - 25, g.HCENTER | g.BOTTOM);
                    }
                    break;
                // States 10 and 9 both show introImage centred; the select key moves either one to
                // state 9999.
                case 10:
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, midlet.width, midlet.height);
                    g.drawImage(introImage, midlet.width / 2, midlet.height / 2, g.HCENTER | g.VCENTER);
                    break;
                case 9:
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, midlet.width, midlet.height);
                    g.drawImage(introImage, midlet.width / 2, midlet.height / 2, g.HCENTER | g.VCENTER);
                    break;
                // Entered when play is interrupted. Menu item 0 becomes "Continue",
                // continueAvailable is set, and the pause menu (state 100) opens on its first
                // item.
                case 15:
                    drawLoading(g);
                    loadMenuImages();
                    menuItems[0] = "Continue";
                    continueAvailable = true;
                    pauseIndex = 0;
                    returnState = 0;
                    ShinyDiscoBalls_N40.screenState = 100;
                    midlet.display.setCurrent(midlet.menuCanvas);
                    break;
                case 16:
                    drawLoading(g);
                    loadMenuImages();
                    menuItems[0] = "Play Again";
                    ShinyDiscoBalls_N40.screenState = 13;
                    returnState = 0;
                    midlet.display.setCurrent(midlet.menuCanvas);
                    break;
                case 23:
                    if(returnState == 0) {
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, midlet.width, midlet.height);
                        g.drawImage(menuImage, midlet.width / 2, 0, g.HCENTER | g.TOP);
                        g.drawImage(titleImage, midlet.width / 2, 10, g.HCENTER | g.TOP);
                        FontRenderer.drawText(g, "top score", midlet.width / 2, 50, g.TOP | g.LEFT, 0, FontRenderer.normalFont);
                        
                        int h = 70;
                        FontRenderer.drawText(g, "Top5", 10, 60, 0);
                        FontRenderer.drawText(g, "Name", 45, 60, 0);
                        FontRenderer.drawText(g, "Score", 80, 60, 0);
                        
                        for(int i = 0; i < topScores.length - 1; i++) {
                            g.setColor(255, 255, 255);
                            g.drawLine(10, h - 3, midlet.width - 15, h - 3);
                            FontRenderer.drawText(g, "" + (i + 1), 13, h, 0);
                            FontRenderer.drawText(g, "" + topNames[i], 45, h, 0);
                            FontRenderer.drawText(g, "" + topScores[i], 80, h, 0);
                            h += 10;
                            
                        }
                    }
                    
                    break;
                // About screen: 12 lines on one page starting at y 60, below the heading at y 50.
                case 25:
                    textLines = new String[]{"Did you know that", "Fugu is a fatal","delicacy?", "Now experience", "the same heart", "pounding but yet", "deliciously prepared", "menu of games @", "www.examplesoft.example", "What are you", "waiting for?", "Get Hooked!" };
                    
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, midlet.width, midlet.height);
                    g.drawImage(menuImage, midlet.width / 2, 0, g.HCENTER | g.TOP);
                    g.drawImage(titleImage, midlet.width / 2, 10, g.HCENTER | g.TOP);
                    FontRenderer.drawText(g, "About Examplesoft", midlet.width / 2, 50, g.TOP | g.LEFT, 0, FontRenderer.normalFont);
                    drawPagedText(g, textLines, 60, 12);
                    
                    break;
                // Global scorecard notice: six lines on one page from y 70. Pound returns to the
                // main menu, and star, through handleSelect, opens infoCanvas.
                case 24:
                    textLines = new String[]{"Retrieval of", "Global Scorecard", "will depend on", "carrier networks", "and handset","compatibility"};
                    g.setColor(0,0,0);
                    g.fillRect(0, 0, midlet.width, midlet.height);
                    g.drawImage(menuImage, midlet.width / 2, 0, g.HCENTER | g.TOP);
                    g.drawImage(titleImage, midlet.width / 2, 10, g.HCENTER | g.TOP);
                    drawPagedText(g, textLines, 70, 6);
                    FontRenderer.drawText(g, "Global Scorecard", midlet.width / 2, 50, g.TOP | g.LEFT, 0, FontRenderer.normalFont);
                    FontRenderer.drawText(g, "Back(#)", midlet.width-30, midlet.height - 25, g.TOP | g.LEFT);
                    FontRenderer.drawText(g, "Continue(*)", 40, midlet.height - 25, g.TOP | g.LEFT);
                    break;
                // Country picker. A scrolling letter row sits at the top, the countries for the
                // selected letter appear below it, and select stores the choice in handleSelect.
                case 99999:
                      g.setColor(0, 0, 0);
                      g.fillRect(0, 0, 128, 320);
                      FontRenderer.drawText(g, "your country", midlet.width/2, 5, g.TOP | g.LEFT,0,FontRenderer.selectedFont);
                      FontRenderer.drawText(g, "{", 5, 17, g.TOP | g.LEFT,0,FontRenderer.selectedFont);
                      FontRenderer.drawText(g, "}", midlet.width-4, 17,  g.TOP | g.LEFT,0,FontRenderer.selectedFont);
                      
                      // letter row shows 11 letters and scrolls once the selection passes the last visible one
                      for(int i = 0; i < 11; i++) {
                          // Windowing example: with countryIndex 15, the row shows letters[5] to
                          // letters[15], and letters[15] is highlighted in the last slot.
                          if(countryIndex < 11) {
                              if(i == countryIndex )
                                  FontRenderer.drawText(g, letters[i], 13+i*10, 17, g.TOP | g.LEFT,0,FontRenderer.selectedFont);
                              else
                                  FontRenderer.drawText(g, letters[i], 13+i*10, 17, g.TOP | g.LEFT,0,FontRenderer.normalFont);
                          } else
                          if(i == 10 )
                                  FontRenderer.drawText(g, letters[i+(countryIndex-10)], 13+i*10, 17, g.TOP | g.LEFT,0,FontRenderer.selectedFont);
                              else
                                  FontRenderer.drawText(g, letters[i+(countryIndex-10)], 13+i*10, 17, g.TOP | g.LEFT,0,FontRenderer.normalFont);
                      }
                      
                      // Rows of five entries or fewer are drawn whole, 10 pixels apart from y 37.
                      if(countries[countryIndex].length <= 5){
                          for(int i = 0; i < countries[countryIndex].length; i++) {
                          if(i == countryItemIndex)
                              FontRenderer.drawText(g, countries[countryIndex][i], midlet.width/2, 37+i*10, g.TOP | g.LEFT,0,FontRenderer.selectedFont);
                          else
                              FontRenderer.drawText(g, countries[countryIndex][i], midlet.width/2, 37+i*10, g.TOP | g.LEFT,0,FontRenderer.normalFont);
                          }
                      }
                      else
                      {
                            // country list shows 5 entries and scrolls with the selection
                            for(int i = 0; i < 5; i++) {
                                // Windowing example: in a row of 12 with countryItemIndex 7,
                                // entries 3 to 7 are shown, and the selected one sits in the
                                // bottom slot. Indexes stay in range because countryItemIndex
                                // never exceeds the row length minus 1.
                                if(countryItemIndex < 5){
                                if(i == countryItemIndex)
                                    FontRenderer.drawText(g, countries[countryIndex][i], midlet.width/2, 37+i*10, g.TOP | g.LEFT,0,FontRenderer.selectedFont);
                                else
                                    FontRenderer.drawText(g, countries[countryIndex][i], midlet.width/2, 37+i*10, g.TOP | g.LEFT,0,FontRenderer.normalFont);
                                }
                                else{
                                    if(i == 4)
                                    FontRenderer.drawText(g, countries[countryIndex][i+(countryItemIndex-4)], midlet.width/2, 37+i*10, g.TOP | g.LEFT,0,FontRenderer.selectedFont);
                                    else
                                    FontRenderer.drawText(g, countries[countryIndex][i+(countryItemIndex-4)], midlet.width/2, 37+i*10, g.TOP | g.LEFT,0,FontRenderer.normalFont);
                                }
                            }
                            
                          // These markers above and below the list appear only for rows that
                          // scroll.
                          FontRenderer.drawText(g, "{", midlet.width/2, 30,  g.TOP | g.LEFT);
                          FontRenderer.drawText(g, "}", midlet.width/2, 85,  g.TOP | g.LEFT);
                      }
                      

                      g.drawImage(playImage, midlet.width / 2, midlet.height - 25, g.HCENTER | g.BOTTOM);
                      

                      break;
                // Saves the scores through scoreSaver, then destroys and ends the midlet.
                case 26:
                    midlet.scoreSaver.save();
                    
                    midlet.destroyApp(false);
                    midlet.notifyDestroyed();
                    break;
                // Reached from states 9 and 10. It reloads the images, relabels item 0 and moves
                // to scorecard state 910 on menuCanvas.
                case 9999:
                    drawLoading(g);
                    releaseImages();
                    loadMenuImages();
                    menuItems[0] = "Play Again";
                    returnState = 0;
                    ShinyDiscoBalls_N40.screenState = 910;
                    midlet.display.setCurrent(midlet.menuCanvas);
                    break;
                // Leaving the intro. loadMenuImages nulls introImage and loadingImage, so state 2
                // can draw the menu on the next paint. The music player is stopped and dropped
                // before moving to state 2.
                case 11112:
                    releaseImages();
                    loadMenuImages();
                    try {
                        midlet.player.stop();
                    } catch(Exception e) {
                        
                    }
                    midlet.player = null;
                    System.gc();
                    ShinyDiscoBalls_N40.screenState = 2;
                    break;
                // Shows only the loading strip while gameCanvas takes over the display.
                case 999:
                    {
                        drawLoading(g);
                    }
                    break;
            }
    }
    
    public final void redraw() {
        // Only asks for a repaint; the drawing happens later in paint, on the platform's schedule.
        repaint();
    }
    
    /**
     * Each case pairs a keypad digit with a negative device key code. Up and down move the
     * selection with wraparound in the menus, turn pages in text states 20 and 21, and move
     * through rows in the picker.
     */
    public final void keyPressed(int keyCode) {
        switch(keyCode) {
            case KEY_NUM8:
            case -2:
                if(!inputLocked) {
                    if(ShinyDiscoBalls_N40.screenState == 2) {
                        // Wraps forward: with 7 items, index 6 goes to 0.
                        menuIndex = menuIndex >= menuItems.length - 1 ? 0 : menuIndex + 1;
                    } else if(ShinyDiscoBalls_N40.screenState == 21 || ShinyDiscoBalls_N40.screenState == 20) {
                        pageIndex++;
                    } else if(ShinyDiscoBalls_N40.screenState == 100) {
                        pauseIndex = pauseIndex >= pauseItems.length - 1 ? 0 : pauseIndex + 1;
                    } else if(ShinyDiscoBalls_N40.screenState == 99999) {
                      countryItemIndex = countryItemIndex >= countries[countryIndex].length-1 ? 0 : countryItemIndex + 1;
                    }   
                }
                break;
            case KEY_NUM2:
            case -1:
                if(!inputLocked) {
                    if(ShinyDiscoBalls_N40.screenState == 2) {
                        // Wraps backward: index 0 becomes 0 + 6 = 6 with 7 items.
                        menuIndex = menuIndex <= 0 ? menuIndex + (menuItems.length - 1) : menuIndex - 1;
                    } else if(ShinyDiscoBalls_N40.screenState == 21 || ShinyDiscoBalls_N40.screenState == 20) {
                        pageIndex--;
                    } else if(ShinyDiscoBalls_N40.screenState == 100) {
                        pauseIndex = pauseIndex <= 0 ? pauseIndex + (pauseItems.length - 1) : pauseIndex - 1;
                    }  else if(ShinyDiscoBalls_N40.screenState == 99999) {
                      countryItemIndex = countryItemIndex <= 0 ? countryItemIndex + (countries[countryIndex].length-1) : countryItemIndex - 1;
                    } 
                }
                break;
                case KEY_NUM4:
                case -3:
                if(!inputLocked) {
                  if(ShinyDiscoBalls_N40.screenState == 99999) {
                      // Moving left from 0 wraps to 25, the last letter row.
                      countryIndex = countryIndex <= 0 ? countryIndex + 25 : countryIndex - 1;
                  } 
                    // Runs on every unlocked press in any state, so a newly chosen row always
                    // starts on its first entry.
                    countryItemIndex=0;
                }
              break;
            case KEY_NUM6:
            case -4:
                if (!inputLocked) {
                  if(ShinyDiscoBalls_N40.screenState == 99999) {
                      countryIndex = countryIndex >= 25 ? 0 : countryIndex + 1;
                    } 
                    countryItemIndex=0;
                }
              break;
            
            case KEY_NUM5:
            case -5:
                if(!inputLocked) {
                    // In states 7, 13 and 11 the select key does nothing here, and states 9 and 10
                    // go to transitional state 9999.
                    if(ShinyDiscoBalls_N40.screenState == 7 || ShinyDiscoBalls_N40.screenState == 13 || ShinyDiscoBalls_N40.screenState == 11) {
                        
                    } else if(ShinyDiscoBalls_N40.screenState == 9) {
                        ShinyDiscoBalls_N40.screenState = 9999;
                        midlet.display.setCurrent(midlet.menuCanvas);
                    } else if(ShinyDiscoBalls_N40.screenState == 10) {
                        ShinyDiscoBalls_N40.screenState = 9999;
                        midlet.display.setCurrent(midlet.menuCanvas);
                    } else {
                        handleSelect();
                    }
                }
                break;
            
            case KEY_STAR:
            case -6:
                // Star opens scoreForm in state 11 and nameForm in state 13. In every state except
                // 10, 7, 13 and 11 it also acts as select.
                if(ShinyDiscoBalls_N40.screenState == 11) {
                        nameEntryPending = true;
                        midlet.display.setCurrent(midlet.scoreForm);
                } else if(ShinyDiscoBalls_N40.screenState == 13){
                    nameEntryPending = true ;
                    midlet.display.setCurrent(midlet.nameForm);
                }
                if(!(ShinyDiscoBalls_N40.screenState == 10 || ShinyDiscoBalls_N40.screenState == 7 || ShinyDiscoBalls_N40.screenState == 13 || ShinyDiscoBalls_N40.screenState == 11)) {
                    handleSelect();
                }
                break;
            case KEY_POUND:
            case -7:
                // Pound returns from state 24 to the main menu. In state 13 it puts the current
                // score in slot 5. A score below all five stored scores returns to the main menu;
                // a tie or better opens nameForm.
                if(ShinyDiscoBalls_N40.screenState == 24)
                    ShinyDiscoBalls_N40.screenState = 2;
                else if(ShinyDiscoBalls_N40.screenState == 13){
                    nameEntryPending = false ;
                    topScores[5] = midlet.gameCanvas.score; 
                    if(midlet.gameCanvas.score < topScores[0] && midlet.gameCanvas.score < topScores[1] &&midlet.gameCanvas.score < topScores[2] &&midlet.gameCanvas.score < topScores[3] &&midlet.gameCanvas.score < topScores[4]) {
                      ShinyDiscoBalls_N40.screenState = 2;
                      midlet.display.setCurrent(midlet.menuCanvas);
                    } else {
                      midlet.display.setCurrent(midlet.nameForm);
                    }
                }
        }
    }
	
    /**
     * Applies the select key to the current state, then resets pageIndex so the next text screen
     * opens on its first page.
     */
    private void handleSelect() {
        if (ShinyDiscoBalls_N40.screenState == 23 || ShinyDiscoBalls_N40.screenState == 21 || ShinyDiscoBalls_N40.screenState == 25) {
            ShinyDiscoBalls_N40.screenState = 2;
        } else if(ShinyDiscoBalls_N40.screenState == 1) {
            ShinyDiscoBalls_N40.screenState = 11112;
        } else if(ShinyDiscoBalls_N40.screenState == 2 & menuIndex == 2) {
            if(menuItems[2].equals("Sound On")) {
                menuItems[2] = "Sound Off";
                try {
                    midlet.soundMode = 1;
                    midlet.player.stop();
                } catch(Exception e) {
                    
                }
            } else if(menuItems[2].equals("Sound Off")) {
                menuItems[2] = "Sound On";
                try {
                    midlet.soundMode = 0;
                    midlet.player.start();
                } catch(Exception e) {
                    
                }
            }
        } else if(ShinyDiscoBalls_N40.screenState == 2) {
            
            // "Play Again" on item 0 starts over: flash state 88888 when gameOverState is 1,
            // otherwise straight to intro text state 20.
            if(menuItems[0].equals("Play Again") && menuIndex == 0) {
                continueAvailable = false;
                if(midlet.scoreSaver.gameOverState == 1) {
                    ShinyDiscoBalls_N40.screenState = 88888;
                } else {
                    ShinyDiscoBalls_N40.screenState = 20;
                }
            } else {
                menuItems[0].equals("Start Game");
                // Index to state mapping; for example, menuIndex 5 gives state 25, the about
                // screen, and index 6 gives exit state 26.
                ShinyDiscoBalls_N40.screenState = 20 + menuIndex;
                // A paused game resumes through loading state 999, with gameCanvas reloading its
                // images before it takes the display.
                if(menuItems[0].equals("Continue") && menuIndex == 0) {
                    ShinyDiscoBalls_N40.screenState = 999;
                    midlet.gameCanvas.loadImages();
                    returnState = 2;
                    midlet.display.setCurrent(midlet.gameCanvas);
                }
            }
        } else if(ShinyDiscoBalls_N40.screenState == 100) {
            // Case order follows pauseItems. Case 1 mirrors "Play Again" but also switches back to
            // menuCanvas.
            switch(pauseIndex) {
                case 0:
                    ShinyDiscoBalls_N40.screenState = 999;
                    returnState = 2;
                    midlet.display.setCurrent(midlet.gameCanvas);
                    break;
                case 1:
                    continueAvailable = false;
                    if(midlet.scoreSaver.gameOverState == 1) {
                        ShinyDiscoBalls_N40.screenState = 88888;
                    } else {
                        ShinyDiscoBalls_N40.screenState = 20;
                    }
                    midlet.display.setCurrent(midlet.menuCanvas);
                    break;
                case 2:
                    ShinyDiscoBalls_N40.screenState = 2;
                    midlet.display.setCurrent(midlet.menuCanvas);
                    break;
                case 3:
                    ShinyDiscoBalls_N40.screenState = 26;
                    break;
            }
        } else if (ShinyDiscoBalls_N40.screenState == 910) {
            ShinyDiscoBalls_N40.screenState = 13;
            midlet.display.setCurrent(midlet.menuCanvas);
        } else if(ShinyDiscoBalls_N40.screenState == 20) {
            // Starts a fresh game on gameCanvas, with its gameState set to 0 before it takes the
            // display.
            midlet.gameCanvas.newGame();
            midlet.gameCanvas.gameState = 0;
            returnState = 2;
            midlet.display.setCurrent(midlet.gameCanvas);
        } else if(ShinyDiscoBalls_N40.screenState == 24) {
            // Opens infoCanvas in mode 1 and sets state 12 for the return.
            ShinyDiscoBalls_N40.screenState = 12;
            midlet.infoCanvas.mode = 1;
            midlet.display.setCurrent(midlet.infoCanvas);
        } else if (ShinyDiscoBalls_N40.screenState == 99999){
          // Stores the chosen country and puts the score in slot 5. If the score ties or beats any
          // of the five stored scores, the score and name are also copied into menuCanvas slot 5
          // and nameForm is reset. The flow then goes to scoreForm or the main menu.
          midlet.nameForm.country = countries[countryIndex][countryItemIndex];
            topScores[5] = midlet.gameCanvas.score; 
            if(midlet.gameCanvas.score >= topScores[0] || midlet.gameCanvas.score >= topScores[1] || midlet.gameCanvas.score >= topScores[2] || midlet.gameCanvas.score >= topScores[3] || midlet.gameCanvas.score >= topScores[4]) {
            midlet.menuCanvas.topScores[5] = midlet.gameCanvas.score;
            midlet.menuCanvas.topNames[5] = midlet.nameForm.name;
            midlet.nameForm.reset();
            }
            if (nameEntryPending) {
                        ShinyDiscoBalls_N40.screenState = 11;
                        midlet.scoreForm.addEntry(midlet.gameCanvas.score, midlet.nameForm.name);
                        midlet.display.setCurrent(midlet.scoreForm);
                } else {
                  ShinyDiscoBalls_N40.screenState = 2;
                midlet.display.setCurrent(midlet.menuCanvas);
                }
        }
        // Runs after every branch; drawPagedText turns 0 into page 1.
        pageIndex = 0;
    }
                        
    /**
     * Draws a white 20-pixel strip at the bottom with centred black text, on top of whatever the
     * state has already drawn.
     */
    private void drawLoading(Graphics g) {
            g.setColor(255,255,255);
            g.fillRect(0, midlet.height - 20, midlet.width, 20);
            g.setColor(0, 0, 0);
            g.drawString("LOADING...", midlet.width / 2, midlet.height - 18, g.HCENTER|g.TOP);
    }
                        
    
    
    private void drawPagedText(Graphics g, String[] textLines, int startY, int linesPerPage) {
        this.pageCount = textLines.length % linesPerPage == 0 ? (textLines.length / linesPerPage) : (textLines.length / linesPerPage) + 1;
        if(pageIndex < 1) {
            pageIndex = 1;
        }
        if(pageIndex > this.pageCount) {
            pageIndex = this.pageCount;
        }
        
        for(int i = pageIndex * linesPerPage - linesPerPage; i < pageIndex * linesPerPage; i++) {
            // The offset is the line's row within the page; on page 2 of that example, index 13 is
            // row 1, at startY + 7.
            FontRenderer.drawText(g, textLines[i], midlet.width / 2, startY + (i - pageIndex * linesPerPage + linesPerPage) * 7, g.TOP | g.LEFT);
            
            // stop after the last line of a partly filled page
            if(i == textLines.length - 1) {
                // Pushing i past the page end stops the loop on a short page; in the example,
                // drawing stops after index 13.
                i = 100;
            }
        }
        
        // page scroll markers
        if(pageIndex != 1 || pageCount == 1) {
            if(pageIndex == pageCount && pageCount != 1) {
                FontRenderer.drawText(g, "{", midlet.width - 13, midlet.height - 35, g.TOP | g.LEFT);
                return;
            } else if(pageCount <= 1) {
                return;
            }
            FontRenderer.drawText(g, "{", midlet.width - 13, midlet.height - 35, g.TOP | g.LEFT);
        }
        FontRenderer.drawText(g, "}", midlet.width - 13, midlet.height - 30, g.TOP | g.LEFT);
    }
    
    // Parses the stored score string into the top score table and the player name
    final void parseScores(String input) {
        // Expects name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%name5&score5,
        // optionally followed by $playerName. Each field is found by the first occurrence of its
        // delimiter, so a name containing one of these characters misplaces the fields. For
        // example, "A@10/B*5~C^4(D)3!E#2%F&1" gives A 10, B 5, C 4, D 3, E 2, F 1. If parsing
        // fails, the trace is printed and slots filled before the failure keep their new values.
        try {
            topNames[0] = input.substring(0, input.indexOf('@'));
            topScores[0] = Integer.parseInt(input.substring(input.indexOf('@') +
                    1, input.indexOf('/')));
            topNames[1] = input.substring(input.indexOf('/') + 1,
                    input.indexOf('*'));
            topScores[1] = Integer.parseInt(input.substring(input.indexOf('*') +
                    1, input.indexOf('~')));
            topNames[2] = input.substring(input.indexOf('~') + 1,
                    input.indexOf('^'));
            topScores[2] = Integer.parseInt(input.substring(input.indexOf('^') +
                    1, input.indexOf('(')));
            topNames[3] = input.substring(input.indexOf('(') + 1,
                    input.indexOf(')'));
            topScores[3] = Integer.parseInt(input.substring(input.indexOf(')') +
                    1, input.indexOf('!')));
            topNames[4] = input.substring(input.indexOf('!') + 1,
                    input.indexOf('#'));
            topScores[4] = Integer.parseInt(input.substring(input.indexOf('#') +
                    1, input.indexOf('%')));
            topNames[5] = input.substring(input.indexOf('%') + 1,
                    input.indexOf('&'));
            // When '$' is present, score5 ends just before it and the remainder is the player
            // name; otherwise score5 runs to the end of the string.
            if(input.indexOf("$") != -1) {
                topScores[5] = Integer.parseInt(input.substring(input.indexOf('&') +
                        1, input.indexOf('$')));
                midlet.playerName = input.substring(input.indexOf('$') +
                        1, input.length());
            } else {
                topScores[5] = Integer.parseInt(input.substring(input.indexOf('&') +
                        1, input.length()));
            }
            
            
            
        } catch(Exception e) {
            
            e.printStackTrace();
            
        }
    }

}
