import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * The profile's Settings page: the units (MainView.metric), the GPS update interval
 * (MainView.gpsSettings) and the people refresh interval (MainView.refreshInterval), in seconds.
 * Each row opens a full-screen ChoiceList (radio) to pick a value; Save applies the choices and
 * persists them with saveSettings. Leaving with unsaved choices asks to confirm or cancel them,
 * as the people settings page does.
 */
public final class AppSettingsScreen extends MenuPage {

    /** GPS update intervals offered, in seconds. */
    public static final int[] GPS_INTERVALS = { 10, 30, 60, 120, 300 };

    /** People refresh intervals offered, in seconds. */
    public static final int[] REFRESH_INTERVALS = { 30, 60, 120, 300, 600 };

    public static final String ENGLISH_TEXT = "English (miles)";
    public static final String METRIC_TEXT = "Metric (km)";

    /** The values chosen on this page; they reach the settings on Save. */
    public boolean metricChoice;
    public int gpsChoice;
    public int refreshChoice;

    public Form form;
    public BasePanel unitsItem;
    public BasePanel gpsItem;
    public BasePanel refreshItem;
    public LabelItem saveItem;

    /** The value list on screen, or null. */
    public ChoiceList choiceList;

    /** The row the open list edits. */
    public FormItem choiceRow;

    /** The value of each option of the open list (units: 0 English, 1 metric). */
    public int[] choiceValues;

    public AppSettingsScreen(PageStack pageStack, MenuPage previous) {
        super(pageStack, previous);
        menuTitle = "Settings";
        showHelpText("Use this screen to control basic application functions: the units distances are shown in, "
                + "how often GPS updates your location and how often your people list is refreshed.  Select a "
                + "setting to choose its value, then select 'Save'.\n\nA new GPS interval applies the next time GPS "
                + "is turned on.");
    }

    /**
     * Persists every setting (PersistentSetting.saveAll) and the favorites table.
     */
    public final void saveSettings() {
        PersistentSetting.saveAll();
        if (App.favorites != null) {
            App.favorites.save();
        }
    }

    /**
     * Refreshes the rows from the settings (MainContainer.refreshSettings). With reset, unsaved
     * choices are dropped and focus returns to the first row; without it, unsaved choices stay.
     * Redraws when this page is on screen.
     */
    public final void selectList(boolean reset) {
        if (reset || form == null || !isChanged()) {
            loadChoices();
        }
        buildForm(reset ? null : currentItem);
        if (choiceList == null && pageStack.currentPage == this
                && mainView.mainDisplay.getLevel() == menuLevel) {
            redraw();
        }
    }

    private void loadChoices() {
        BooleanSetting metric = MainView.metric;
        metricChoice = (metric.flag != null ? metric.flag : metric.defaultFlag).booleanValue();
        gpsChoice = valueOf(MainView.gpsSettings);
        refreshChoice = valueOf(MainView.refreshInterval);
    }

    /**
     * The setting's value, or its default before it has been loaded.
     */
    private static int valueOf(IntSetting setting) {
        return (setting.number != null ? setting.number : setting.defaultNumber).intValue();
    }

    private static boolean metricValue() {
        BooleanSetting metric = MainView.metric;
        return (metric.flag != null ? metric.flag : metric.defaultFlag).booleanValue();
    }

    /**
     * Whether a choice differs from its setting.
     */
    public final boolean isChanged() {
        return metricChoice != metricValue()
                || gpsChoice != valueOf(MainView.gpsSettings)
                || refreshChoice != valueOf(MainView.refreshInterval);
    }

    /**
     * Builds the rows from the choices. focusRow is a row of the old form (or null for the first
     * row); the matching new row gets the focus.
     */
    private void buildForm(FormItem focusRow) {
        FormItem oldGps = gpsItem;
        FormItem oldRefresh = refreshItem;
        FormItem oldSave = saveItem;

        form = new Form();
        form.owner = this;
        addMenu(form, indexBase, this);
        form.add(new LabelItem(null, "Settings", Resources.titleStyle), false);

        unitsItem = addRow("Units:", metricChoice ? METRIC_TEXT : ENGLISH_TEXT);
        gpsItem = addRow("GPS update interval:", intervalText(gpsChoice));
        refreshItem = addRow("People refresh interval:", intervalText(refreshChoice));

        saveItem = new LabelItem(null, "Save", Resources.saveIcon);
        saveItem.setDefaultCommand(Commands.saveCommand);
        saveItem.addCommand(Commands.backCommand);
        saveItem.addCommand(Commands.helpCommand);
        form.add(saveItem);

        FormItem focus = unitsItem;
        if (focusRow != null) {
            if (focusRow == oldGps) {
                focus = gpsItem;
            } else if (focusRow == oldRefresh) {
                focus = refreshItem;
            } else if (focusRow == oldSave) {
                focus = saveItem;
            }
        }
        setCurrentItem(focus);
    }

    private BasePanel addRow(String label, String value) {
        BasePanel row = new BasePanel(label, value, null, Resources.menuItemStyle);
        row.setDefaultCommand(Commands.selectCommand);
        row.addCommand(Commands.saveCommand);
        row.addCommand(Commands.backCommand);
        row.addCommand(Commands.helpCommand);
        form.add(row);
        return row;
    }

    /**
     * "30 seconds", "1 minute", "5 minutes".
     */
    public static String intervalText(int seconds) {
        if (seconds >= 60 && seconds % 60 == 0) {
            int minutes = seconds / 60;
            return minutes + (minutes == 1 ? " minute" : " minutes");
        }
        return seconds + (seconds == 1 ? " second" : " seconds");
    }

    public final void onCommand(Command c, FormItem item) {
        // Leaving with unsaved choices asks first.
        if (form != null && form.containsItem(item) && isChanged()
                && (c == Commands.backCommand || (c == Commands.selectCommand && isSelected(item)))) {
            if (checkDoubleClick(c, item)) {
                return;
            }
            confirm(c, item, "To save your changes, select 'Confirm' on the menu below.", true, true);
            return;
        }
        // The answer: save or drop the choices, then go where the user was heading.
        if (confirmForm.containsItem(item)
                && (c == Commands.confirmCommand || c == Commands.yesCommand
                    || c == Commands.cancelCommand || c == Commands.noCommand)) {
            if (checkDoubleClick(c, item)) {
                return;
            }
            Command leaving = pendingCommand;
            FormItem target = confirmTarget;
            if (c == Commands.confirmCommand || c == Commands.yesCommand) {
                applyChoices();
                saveSettings();
            } else {
                loadChoices();
            }
            dispatchCommand(leaving, target);
            buildForm(null);
            return;
        }

        super.onCommand(c, item);
        if (handled || doubleClicked || form == null || !form.containsItem(item)) {
            return;
        }
        if (c == Commands.saveCommand) {
            applyChoices();
            saveSettings();
            if (previousPage != null) {
                previousPage.redraw();
            } else {
                mainView.restoreMenu();
            }
        } else if (c == Commands.selectCommand
                && (item == unitsItem || item == gpsItem || item == refreshItem)) {
            openChoice(item);
        }
    }

    /**
     * Shows the values of a row as a radio ChoiceList, the current choice selected. OK takes the
     * selected value, Cancel keeps the old one (commandAction).
     */
    private void openChoice(FormItem row) {
        String heading;
        String[] texts;
        int current;
        if (row == unitsItem) {
            heading = "Units";
            texts = new String[] { ENGLISH_TEXT, METRIC_TEXT };
            choiceValues = new int[] { 0, 1 };
            current = metricChoice ? 1 : 0;
        } else {
            boolean gps = row == gpsItem;
            heading = gps ? "GPS update interval" : "People refresh interval";
            int value = gps ? gpsChoice : refreshChoice;
            choiceValues = withValue(gps ? GPS_INTERVALS : REFRESH_INTERVALS, value);
            texts = new String[choiceValues.length];
            current = 0;
            for (int i = 0; i < choiceValues.length; i++) {
                texts[i] = intervalText(choiceValues[i]);
                if (choiceValues[i] == value) {
                    current = i;
                }
            }
        }

        choiceList = new ChoiceList(heading, 1, Resources.itemStyle);
        for (int i = 0; i < texts.length; i++) {
            choiceList.append(texts[i], null);
        }
        // The current value starts selected and focused.
        FormItem[] options = choiceList.body.items();
        for (int i = 0; i < options.length; i++) {
            if (options[i] instanceof CheckableItem) {
                ((CheckableItem) options[i]).setSelected(i == current);
            }
        }
        if (current < options.length) {
            choiceList.focusItem(options[current], choiceList.body);
        }
        choiceList.addCommand(Commands.okCommand);
        choiceList.addCommand(Commands.cancelCommand);
        choiceList.setCommandListener(this);
        choiceRow = row;
        mainView.showDisplay(choiceList);
    }

    /**
     * The offered values, with the current one added in order when it is not among them.
     */
    private static int[] withValue(int[] offered, int value) {
        for (int i = 0; i < offered.length; i++) {
            if (offered[i] == value) {
                return offered;
            }
        }
        int[] values = new int[offered.length + 1];
        int j = 0;
        boolean placed = false;
        for (int i = 0; i < offered.length; i++) {
            if (!placed && value < offered[i]) {
                values[j++] = value;
                placed = true;
            }
            values[j++] = offered[i];
        }
        if (!placed) {
            values[j] = value;
        }
        return values;
    }

    /**
     * OK or Cancel of the value list; anything else goes to the page as usual.
     */
    public final void commandAction(Command c, Displayable d) {
        if (choiceList != null && d == choiceList) {
            if (c == Commands.okCommand) {
                int index = choiceList.getSelectedIndex();
                if (index >= 0 && index < choiceValues.length) {
                    int value = choiceValues[index];
                    if (choiceRow == unitsItem) {
                        metricChoice = value == 1;
                    } else if (choiceRow == gpsItem) {
                        gpsChoice = value;
                    } else if (choiceRow == refreshItem) {
                        refreshChoice = value;
                    }
                }
                closeChoice();
            } else if (c == Commands.cancelCommand || c == Commands.backCommand) {
                closeChoice();
            }
            return;
        }
        super.commandAction(c, d);
    }

    private void closeChoice() {
        FormItem row = choiceRow;
        choiceList = null;
        choiceRow = null;
        buildForm(row);
        mainView.showDisplay(mainView.mainDisplay);
        redraw();
    }

    /**
     * Copies the choices into the settings. A new refresh interval restarts the people timer if
     * it runs; new units make My Radar scan again on its next show (distances come in the units
     * of the request).
     */
    private void applyChoices() {
        boolean unitsChanged = metricChoice != metricValue();
        boolean refreshChanged = refreshChoice != valueOf(MainView.refreshInterval);
        MainView.metric.setValue(metricChoice);
        MainView.gpsSettings.setValue(gpsChoice);
        MainView.refreshInterval.setValue(refreshChoice);

        PeopleScreen people = mainView.people;
        if (refreshChanged && people != null && people.refreshTimer != null) {
            people.refreshTimer.cancel();
            people.startRefreshTimer();
        }
        RadarContainer radar = mainView.container;
        if (unitsChanged && radar != null && radar.frontPage != null
                && App.favorites != null && App.favorites.size() > 0) {
            radar.frontPage.onPause();
        }
    }

    public final void show(ViewHost host, int level) {
        if (form == null) {
            loadChoices();
            buildForm(null);
        }
        form.show(host, level);
        activate();
    }

    public final boolean containsItem(FormItem item) {
        if (form == null) {
            return super.containsItem(item);
        }
        return form.containsItem(item) || super.containsItem(item);
    }
}
