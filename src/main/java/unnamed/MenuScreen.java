/*
 * Base for menu screens: builds menu layouts by id, reacts to item selection and soft-key
 * commands, and holds the screen-sized offscreenImage that the game screen also draws. openMenu
 * first refreshes that image from the background tile, then lays out the options, confirmation,
 * help and message menus through initScreen, addLine and finishLayout. handleSelection toggles
 * settings in the options menu and rebuilds it, and handleCommand handles paging and the confirm
 * and back keys. Subclasses supply the keys, texts, navigation and help layout; menu 42 casts this
 * to MenuScreen2.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class MenuScreen extends LocalizedText
{
    /**
     * Set to false on the menu 48 confirm path, just before switchTo(10).
     */
    public boolean reloadText = true;

    private ImageRef background;
    /**
     * Static buffer shared with GameScreen2, which creates and paints it; drawBackground does
     * nothing while it is null.
     */
    public static Image offscreenImage;

    /**
     * Set to true on the menu 42 confirm path.
     */
    boolean actionTaken = false;

    protected final ImageRef getBackground()
    {
        return background;
    }

    protected final void setBackground(ImageRef background)
    {
        this.background = background;
    }

    /**
     * Uses the same two-step fill as GameScreen2.prepareBuffers: one tile row across the top, then
     * the tile's bottom tenth repeated below; the image must be at least 10 pixels tall.
     */
    public final void drawBackground()
    {
        ImageRef prm;

        if ((prm = background) != null && offscreenImage != null)
        {
            int height = prm.image.getHeight();
            int width = prm.image.getWidth();

            GameScreen2.tileRegion(offscreenImage.getGraphics(), prm, 0, 0,
                    0, 0,
                    offscreenImage.getWidth(), height,
                    width, height,
                    0);

            // the rest of the screen repeats the bottom tenth of the tile
            GameScreen2.tileRegion(offscreenImage.getGraphics(), prm, 0, height / 10 * 9,
                    0, height,
                    offscreenImage.getWidth(), offscreenImage.getHeight() - height,
                    width, height / 10, 0);
        }
    }

    protected final GameState openMenu(int id)
    {
        // Redrawn each time a menu opens, so the buffer holds this screen's background.
        drawBackground();

        // An unknown id returns the current screenState unchanged.
        GameState state = screenState;

		switch (id)
		{
			case 14:
			case 15:
			case 16:
			{
				// Help pages 14 to 16 take 43 as their parent, and 43 takes 41.
				state = this.buildHelpScreen(id, 43);
				break;
			}

			case 41:
			{
				initScreen(41, -2, pickLine(7, this.getLabels(), 0), -2, -1, this.getMenuSelectKey(), this.getBackKey());
				addLine(41, 0, pickLine(4, this.getLabels(), 0), null, -1);
				// Items 2 to 4 show one of two labels according to the current setting, so the
				// menu has to be rebuilt after a toggle.
				addLine(41, 2, isEnabled() ? pickLine(27, this.getLabels(), 0) : pickLine(28, this.getLabels(), 0), null, -1);
				addLine(41, 3, GameScreen.vibrationEnabled ? pickLine(37, this.getLabels(), 0) : pickLine(38, this.getLabels(), 0), null, -1);
				addLine(41, 4, GameScreen.showIntro ? pickLine(39, this.getLabels(), 0) : pickLine(40, this.getLabels(), 0), null, -1);
				// The final values 43 and 42 are the ids of the help and confirmation menus built
				// in this method.
				addLine(41, 6, pickLine(25, this.getLabels(), 0), null, 43);
				addLine(41, 7, pickLine(6, this.getLabels(), 0), null, 42);
				state = finishLayout();
				break;
			}

			case 42:
			{
				initScreen(42, -3, null, -1, 41, this.getConfirmKey(), ((MenuScreen2) this).getCancelKey());
				addLine(42, 0, pickLine(5, this.getLabels(), 0), null, -4);
				state = finishLayout();
				break;
			}

			case 43:
			{
				state = this.buildHelpScreen(id, 41);
				break;
			}

			case 45:
			{
				initScreen(45, -3, null, -2, -3, this.getContinueKey(), null);
				addLine(45, 0, pickLine(56, this.getLabels(), 0), null, -1);
				state = finishLayout();
				break;
			}

			case 48:
			{
				initScreen(48, -3, null, -1, -1, this.getConfirmKey(), this.getOkKey());
				addLine(48, 0, pickLine(155, this.getGameTexts(), 2), null, -1);
				state = finishLayout();
				break;
			}

			default:
				break;
		}

		return state;
    }

    protected final void clearSelection()
    {
        reset();
    }

    public final void handleSelection(GameState menuState, int menuId)
    {
        // Compared below against the values 0, 2, 3 and 4 that were passed to addLine for menu 41.
        int itemId = menuState.getCurrentValue();

        switch (menuId)
        {
            case 41:
            {
                boolean changed = false;

                if (itemId == 0)
                {
                    this.goBack();
                }
                else if (itemId == 2)
                {
                    changed = true;
                    setEnabled(!isEnabled());
                    if (isEnabled())
                    {
                        play(6, 0);
                    }
                }
                else if (itemId == 3)
                {
                    GameScreen.vibrationEnabled = !GameScreen.vibrationEnabled;
                    if (GameScreen.vibrationEnabled) { SoundPlayer.vibrate(100); }
                    changed = true;
                }
                else if (itemId == 4)
                {
                    GameScreen.showIntro = !GameScreen.showIntro;
                    changed = true;
                }

                // After a change the settings are saved, menu 41 is rebuilt with its new labels,
                // and the previous cursor index is restored.
                if (changed)
                {
                    saveAux(-1);
                    int selected = screenState.getIndex();
                    enterState(41);
                    screenState.setIndex(selected);
                }
                return;
            }

            case 45:
            {
                enterState(51);
                break;
            }

            default:
                break;
        }
    }

    public final void handleCommand(int menuId, Object source)
    {
        switch (menuId)
        {
            case 11:
            case 14:
            case 15:
            case 16:
            // Menus 11 and 14 to 16 page down on any command until they reach the bottom.
            if (!isAtBottom())
            {
                pageDown();
            }
            break;

            case 41:

            if (source == this.getBackKey())
            {
                this.goBack();
                return;
            }
            break;

            case 42:

            if (source == this.getConfirmKey())
            {
                // Confirm in menu 42 resets the level and state, clears the labels, leaves the
                // menu, marks actionTaken and switches to 3; any other key returns to menu 41.
                setLevel(-1);
                reset();
                ((MenuScreen2) this).clearLabels();
                this.goBack();
                this.actionTaken = true;
                this.switchTo(3);
                return;
            }
            enterState(41);
            return;

            case 48:

            // Confirm in menu 48 leaves the menu, resets, skips the text reload, queues loading
            // step 13 and switches to 10; any other key returns to menu 41.
            if (source == this.getConfirmKey())
            {
                this.goBack();
                reset();
                this.reloadText = false;
                this.queueLoadingStep(13);
                this.switchTo(10);
                return;
            }
            enterState(41);
            return;

            default:
            break;
        }
    }

    public abstract char[][] getGameTexts();
    protected abstract Object getBackKey();
    protected abstract Object getExitKey();
    protected abstract Object getOkKey();
    protected abstract Object getContinueKey();
    protected abstract Object getMenuSelectKey();
    protected abstract Object getConfirmKey();
    protected abstract Object getMenuKey();
    protected abstract Object getClearKey();
    protected abstract Object getMoreKey();
    protected abstract char[] getUpMarker();
    protected abstract char[] getDownMarker();
    public abstract char[][] getLabels();
    public abstract int goBack();

    public abstract void switchTo(int n);
    public abstract void queueLoadingStep(int n);
    protected abstract GameState buildHelpScreen(int id, int parentId);
}
