import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * A quasi-immutable object set; represents a range of lookList results.
 */
public final class Looklists implements ObjectComparator {

    /**
     * Builds an empty set: no sections, and sectionIcons stays null.
     */
    public Looklists() {
        sections = new ListSection[0];
    }

    /**
     * Accepts only login, register and look-list responses; any other response type throws
     * IllegalArgumentException before anything is read.
     */
    public Looklists(ListEntry pResp) {
        String leader;
        leader  =   pResp.getBaseName();
        if (!"K_LOGIN".equals(leader) && !"K_REGISTER".equals(leader)
        && !"K_GETLOOKLISTS".equals(leader)) {
            throw new IllegalArgumentException(
                "Looklists: Invalid ProtcolResponse object as parameter!"
            );
        } //if
        // Login and register responses carry one extra token ahead of the section count, so it
        // must be consumed first or every later read is shifted by one.
        if ("K_LOGIN".equals(leader) || "K_REGISTER".equals(leader)) {
            pResp.tokens.nextString(); // skip the leading token of login and register responses
        } //if
        loadSections(pResp, false, "");
    } //constructor

    /**
     * Only K_COMB responses with insertDefaultName set are accepted; every other combination
     * throws, even for response types the other constructor takes.
     */
    public Looklists(ListEntry pResp, boolean insertDefaultName, String defaultName) {
        String leader;
        leader  =   pResp.getBaseName();
        if (leader.startsWith("K_COMB") && insertDefaultName) {
            loadSections(pResp, insertDefaultName, defaultName);
        } else {
            throw new IllegalArgumentException(
                "Use Looklists (ProtocolResponse pResp) constructor."
            );
        } //if
    } //constructor
    
    /**
     * sectionIcons is filled only by the K_COMB constructor, and only when tokens remain after the
     * sections; otherwise it stays null.
     */
    public ListSection[] sections;
    public Image[] sectionIcons;

    // Category names and their icons.
    public static Vector categoryNames, categoryIcons;
    
    /**
     * Fallback icon pool for iconFor; loadCategories must run before any instance is built or
     * populated, since loading sections reads travelLists.
     */
    public static Vector gnIcons;
    /**
     * Instance of {@link CommandGroup CommandGroup} holding group headings
     * and hard-coded list names.
     */
    public static CommandGroup otherLists, travelLists;

    /**
     * Parallel to listCodes and to the entries of travelLists: entry i of each describes the same
     * list.
     */
    public static String[] listCodeNames;
    public static int[] listCodes;

    /**
     * A section of the results: a named list of items.
     */
    public static class ListSection {
        public int rank;
        public String name;
        public ListItem[] items;
        public int listCode;
        public String listCodeName;
    }

    /**
     * A single result item.
     */
    public static class ListItem {
        public int rank;
        public double distance;
        public String title;
        public int iconCode;
    }

    /**
     * Loads the predefined hard-coded category map.
     */
    public static void loadCategories() {
        String csv, code;
        String[] categories, glyphNames, codes, codeNames;
        int unit, icons, glyphs;

        csv = "Music,Popular Searches,Recreation & Sports,Spa and Beauty,Health "
            + "& Body,Nightlife,What's Happening,Town & Schools,Outdoors & Nature,"
            + "Food,Bars & Clubs,Alternative Fuels,Alt Fuels,Automotive,Business,"
            + "Business Essentials,Business Travel,Essentials,Events & Venues,"
            + "Fun Times,Restaurants,My Day Off,Night Life,Outdoors,Great Outdoors,"
            + "Personal & Pet Care,Health & Style,Public Places,Services,Shopping,Touring,"
            + "Popular Movies,Sports & Recreation,Lodging & Transportation,Brands,"
            + "My Brands,Movies,Travel Channel Top Picks";
        categories = StringUtil.split(csv, ",");
        csv = "cat_30,gn_08,cat_26,ll_bodywork,ll_bodywork,cat_17,ll_whatshappening,"
            + "cat_32,ll_green_outdoors,cat_35,cat_17,cat_25,cat_25,ll_black_autos,"
            + "cat_39,cat_39,cat_39,cat_33,ll_whatshappening,ll_funtimes,cat_35,"
            + "cat_26,cat_17,ll_green_outdoors,ll_green_outdoors,ll_bodywork,"
            + "ll_bodywork,cat_32,cat_25,cat_37,cat_38,cat_31,cat_26,ll_black_autos,"
            + "gn_10,gn_10,cat_31,ll_tc";
        glyphNames = StringUtil.split(csv, ",");
        // Names and icon files are paired by position, so any surplus entries in the longer list
        // are dropped.
        unit = Math.min(categories.length, glyphNames.length);
        categoryNames = new Vector(unit);
        categoryIcons = new Vector(unit);
        for (icons = 0; icons < unit; ++icons) {
            // The name is added before the image is loaded, so a missing resource still gets a
            // blank 11x11 placeholder and both vectors stay the same length.
            try {
                categoryNames.addElement(categories[icons]);
                categoryIcons.addElement(
                    Image.createImage("/" + glyphNames[icons] + ".png")
                );
            } catch (Exception e) {
                categoryIcons.addElement(Image.createImage(11,11));
            } //try
        } //for

        csv = "gn_00,gn_01,gn_02,gn_03,gn_04,gn_05,gn_06,gn_07,gn_08,gn_09,"
            + "gn_10,gn_11";
        glyphNames = StringUtil.split(csv, ",");
        // Always twelve entries, gn_00 to gn_11, so the modulo in iconFor never divides by zero
        // once this has run.
        gnIcons = new Vector(glyphNames.length);
        for (glyphs = 0; glyphs < glyphNames.length; ++glyphs) {
            try {
                gnIcons.addElement(
                    Image.createImage("/" + glyphNames[glyphs] + ".png")
                );
            } catch (Exception e) {
                gnIcons.addElement(Image.createImage(11,11));
            }//try
        } //for

        csv = "OTHER USEFUL LISTS,CLICK HERE FOR";
        categories = StringUtil.split(csv, ",");
        // The position of each group here is matched against a section's listCode in populateList,
        // so only codes 0 and 1 are ever rendered.
        otherLists = new CommandGroup();
               
        for (icons = 0; icons < categories.length; ++icons) { 
            otherLists.add(categories[icons]);
        } //for

        csv = "Travel Channel Top Picks";
        categories = StringUtil.split(csv, ",");
        csv = "1";
        codes = StringUtil.split(csv, ",");
        csv = "";
        codeNames = StringUtil.split(csv, ",");

        listCodes = new int[categories.length];
        listCodeNames = new String[categories.length];
        travelLists = new CommandGroup();


        for (icons = 0; icons < categories.length; ++icons) {
            travelLists.add(categories[icons]);
            // A list whose code fails to parse gets code 0 and an empty name; if only the name is
            // missing, the parsed code is kept with an empty name.
            unit = 0;
            code = "";
            try {
                unit = Integer.parseInt(codes[icons]);
                code = codeNames[icons];
            } catch (Exception e) {
                // keep whatever was read before the failure
            }

            listCodes[icons] = unit;
            listCodeNames[icons] = code;
        } //for

    } //loadCategories

    /**
     * Reads the sections, their items and the optional section icons.
     * @param pResp A non-null, non-empty ListEntry object.
     */
    private void loadSections(ListEntry pResp, boolean insertDefaultName, String defaultName) {
        // Token layout: section count, then per section rank, name and item count, then per item
        // rank, title, distance and icon code, then optionally an icon count and that many encoded
        // images.
        final DataReader tokens;

        tokens = pResp.tokens;
        sections = new ListSection[tokens.nextInt()];
        for (int i = 0; i < sections.length; ++i) {
            // The default name replaces only the first section's name, and only when it is
            // non-empty.
            final String prefilledName = (insertDefaultName && i == 0
                             && defaultName.length() > 0) ? defaultName : "";
            sections[i] = new ListSection() {
                {
                    rank = tokens.nextInt();
                    name = tokens.nextString();

                    if (prefilledName.length() > 0) {
                        name = prefilledName;
                    }
                    // strip trailing '*' and ' ' markers
                    while (name.endsWith("*") || name.endsWith(" ")) {
                        name =  name.substring(0, name.length() - 1);
                    } //while

                    // check against the hard-coded list names
                    if (travelLists.contains(name)) {

                        int index =   travelLists.indexOf(name);
                        listCode = listCodes[index];
             

                        listCodeName = listCodeNames[index];
                    } else {
                        listCodeName = "";
                        listCode = 0;
                    } //if

                    items = new ListItem[tokens.nextInt()];
                    for (int j = 0; j < items.length; ++j) {
                        items[j] = new ListItem() {
                            {
                                rank = tokens.nextInt();
                                title = tokens.nextString();
                                distance = tokens.nextDouble();
                                iconCode = tokens.nextInt();
                            }
                        };
                    } //for
                }
            };
        } //for
        if ("auto".equals("bfan")) {
            ListSection[] tempSections;
            tempSections = new ListSection[sections.length - 1];
            boolean swapped = false;
            for (int i = 0; i < tempSections.length; ++i) {
                if (sections[i].name.equals("Movies")) {
                    swapped = true;
                }
                tempSections[i] = swapped ? sections[i + 1]
                                            : sections[i];
            } //for
            if (sections[sections.length - 1].name.equals("Movies")) {
                swapped = true;
            }
            if (swapped) {
                sections = tempSections;
            }
        } //if
        // The trailing icon block is read only by the K_COMB constructor.
        if (tokens.hasMore() && insertDefaultName) {
            final int unit = tokens.nextInt();
            sectionIcons = new Image[unit];
            for (int iconUnit = 0; iconUnit < unit; ++iconUnit) {
                byte[] bytes, decoded;
                // Each icon arrives as a string token and goes through StringUtil.decodeBytes
                // before image creation; undecodable image data makes createImage throw out of the
                // constructor.
                bytes = tokens.nextString().getBytes();
                decoded = StringUtil.decodeBytes(
                              bytes, 0, bytes.length, 0
                          );

                sectionIcons[iconUnit] =
                    Image.createImage(
                        decoded, 0, decoded.length
                    ); //createImage
            } //for
        } //if
    } //loadSections

    /**
     * Returns a gn icon according to the given key.
     * @param s A string value used to obtain a gn icon index,
     *                originally intended to be a category name.
     * @return A gn icon chosen from a pool.
     */
    private static Image iconFor(String s) {
        final int fromHash;
        // The same key always yields the same icon; for example, a hash of 25 with twelve icons
        // picks index 1.
        fromHash = Math.abs(s.hashCode()) % gnIcons.size();
        return (Image)gnIcons.elementAt(fromHash);
    }

    /**
     * Adds the sections of the actual results to the given form,
     * grouped by their list codes.
     */
    public final void populateList(Form bucket) {
        FormItem item;
        ListSection heading;
        String paneTitle, listCodeName, label;
        Image icon;
 
        // Runs from the last group to the first, so sections with listCode 1 are appended before
        // those with 0; sections with any other code are never appended.
        for (int i = otherLists.size - 1; i >= 0; --i) {
            // the group label is created but not appended
            new LabelItem("", (String) otherLists.get(i),
                                 Resources.groupLabelStyle
            );
            for (int j = 0; j < sections.length; ++j) {
                heading = sections[j];
                if (heading.listCode == i) {
                    paneTitle = heading.name;
                    label = paneTitle;
                    listCodeName = heading.listCodeName;
                    // A code name selects a bundled image; when it loads, the label is cleared so
                    // the image alone is shown, otherwise a hashed icon is used and the label
                    // kept.
                    if (listCodeName.length() > 0) {
                        try {
                            icon = Image.createImage("/" + listCodeName + ".png");
                            label = "";
                        } catch (Exception e) {
                            icon = iconFor(paneTitle);
                        } //try
                        item = new ImageItem(
                             label, icon,
                             3, label,
                             Resources.imageEntryStyle
                         );
                    } else {
                        // Known categories use their paired icon from loadCategories; unknown
                        // names fall back to a hashed gn icon.
                        item = categoryNames.contains(paneTitle)
                             ? new BasePanel(label,
                                     (Image)categoryIcons.elementAt(
                                         categoryNames.indexOf(paneTitle)
                                     ),
                                     Resources.categoryEntryStyle
                                 )
                             : new BasePanel(label,
                                     iconFor(paneTitle),
                                     Resources.categoryEntryStyle
                                 );
                    } //if
                    bucket.add(item, true, j);
                } //if
            } //for
        } //for
    } //populateList
    /**
     * Adds the items of the first section to the given form.
     * @param results A previously instantiated form.
     * @param localiseOnly If set to <code>true</code>, the result contains
     *   <em>only</em> localised search results.
     * @param dataEntryEnabled If set to <code>true</code>, the edit command
     *   is added to each result.
     * @param sortEnabled If set to <code>true</code>, result sorting is supported.
     * @return The first item added to the result set.
     */
    public final FormItem buildResults(Form results, boolean localiseOnly,
                              boolean dataEntryEnabled, boolean sortEnabled) {

        return buildResults(results, localiseOnly, dataEntryEnabled,
                            sortEnabled, Commands.selectCommand);
    }
    /**
     * Adds the items of the first section to the given form.
     * @param results A previously instantiated form.
     * @param localiseOnly If set to <code>true</code>, the result contains
     *   <em>only</em> localised search results.
     * @param dataEntryEnabled If set to <code>true</code>, the edit command
     *   is added to each result.
     * @param sortEnabled If set to <code>true</code>, result sorting is supported.
     * @param defaultCommand The default command action to bind to this result.
     * @return The first item added to the result set.
     */
    public final FormItem buildResults(Form results,
                                  boolean localiseOnly,
                                  boolean dataEntryEnabled,
                                  boolean sortEnabled,
                                  Command defaultCommand) {

        BasePanel firstItem = null;

        BasePanel resultHeading, noResultsItem;
        ListItem[] items;
        Image icon;
        // Only the first section is shown; at least one section must exist.
        items = sections[0].items;
        if (items.length > 1) {
            // Sorts the section's own array in place, so the order persists for later calls.
            ShellSorter.sort(items, this);
        } //if
        for (int rank = 0; rank < items.length; ++rank) {
            // With localiseOnly, items with a negative distance (no location) are dropped.
            if (items[rank].distance < 0 && localiseOnly) {
                continue;  // skip items without a distance
            } //if
            StringBuffer sb =
                new StringBuffer(items[rank].title);

            if (items[rank].distance < 0) {
                if (!localiseOnly) {
                    sb.append(" =>");
                }
            } else {
                sb.append(" - ");
                // For example, a distance of 1.5 in metric mode gives "Cafe - 1.5 km".
                sb.append(items[rank].distance);
                if (MainView.metric.getBoolean()) {
                    sb.append(" km");
                } else {
                    sb.append(" mi");
                } //if
            } //if

            // A non-negative icon code names a bundled "/cat_N.png"; a negative code indexes
            // sectionIcons, so -1 maps to 0 and -3 to 2, and out-of-range codes fall back to a
            // hashed icon.
            listcodePicker: {
                int key;
                String iconSuffix;
                if ((key = items[rank].iconCode) >= 0) {
                    try {
                        iconSuffix = Integer.toString(key);
                        icon = Image.createImage("/cat_" + iconSuffix + ".png");
                    } catch (Exception e) {
                        icon = Looklists.iconFor(items[rank].title);
                    } //try
                    break listcodePicker;
                } //if

                key =  -key - 1;
                icon = sectionIcons != null && key < sectionIcons.length
                ? sectionIcons[key]
                : Looklists.iconFor(items[rank].title);
            } //listcodePicker
            resultHeading = new BasePanel(sb.toString(),
                                             icon, Resources.resultEntryStyle
            );
            resultHeading.setDefaultCommand(defaultCommand);
            if (dataEntryEnabled) {
                resultHeading.addCommand(Commands.editAlertsCommand);
            } // if
            if (sortEnabled) {
                // Offers the opposite of the current sort mode as the toggle command.
                resultHeading.addCommand(sortByDistance
                                         ? Commands.sortAlphaCommand
                : Commands.sortByDistanceCommand);
            } //if

            if (firstItem == null) {
                firstItem = resultHeading;
            } //if

            results.add(resultHeading, true, rank);
        } //for

        // The placeholder appears only when the section has no items at all; if localiseOnly
        // skipped every item, nothing is appended and null is returned.
        if (items.length == 0) {
            firstItem = noResultsItem =
                new BasePanel("Sorry, no results found.  Try a different search or change your location.",

                                 null);
            results.add(noResultsItem, false);

        } //if
        return firstItem;
    } //buildResults
    /**
     * Compares two ListItem objects.  The default implementation
     * sorts by distance or name, whichever is available
     * in that order and according to a command preference for
     * distance or name.  To enable distance sorting, explicitly
     * invoke the {@link #enableDistanceSort() enableDistanceSort()}
     * method.  To sort by name, use the {@link #enableNameSort()
     * enableNameSort()} method instead.
     * @param first One of two ListItem objects being compared.
     * @param second One of two ListItem objects being compared.
     * @see ObjectComparator
     */
    public final int compare(Object first, Object second) {
        int[] result;
        // Returns -2 when either argument is not a ListItem.
        result =  new int[] { -2 };

        ListItem left, right;

        if (first instanceof ListItem
        && second instanceof ListItem) {
            left = (ListItem) first;
            right = (ListItem) second;
            // Items with a distance sort before those without; equal distances, or two items
            // without one, fall back to title order.
            if (sortByDistance) {
                if (left.distance < 0) {
                    result[0] = !(right.distance < 0) ? 1
                                                      : left.title.compareTo(
                                                            right.title
                                                        );
                } else if (right.distance < 0) {
                    result[0] = -1;
                } else if (left.distance < right.distance) {
                    result[0] = -1;
                } else if (left.distance != right.distance) {
                    result[0] = 1;
                } else {
                    // here, if (left.distance == right.distance) ...
                    result[0] = left.title.compareTo(
                                    right.title
                                );
                } //if
            } else {
                // sort by name
                result[0] = left.title.compareTo(right.title);
            } //if
        } //if
        return result[0];
    } //compare

    /**
     * Distance order is the default until enableNameSort is called.
     */
    private boolean sortByDistance = true;
    /**
     * Sets the result sort test explicitly to sort by distance.
     */
    public final void enableDistanceSort() {
        sortByDistance = true;
    }
    /**
     * Sets the result sort test explicitly to sort by name.
     */
    public final void enableNameSort() {
        sortByDistance = false;
    }

} //Looklists
