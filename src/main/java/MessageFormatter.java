/**
 * Builds user-facing messages by interleaving the fixed text pieces of one of seven templates with
 * caller strings. A phrase with an argument order first rebuilds args by copying args[order[i]]
 * into slot i, so a phrase whose order is {0,0} repeats the first argument. Phrases without an
 * order use args as given. Example: phrase 4 with {"Sam"} gives "Are you sure you want to remove
 * Sam and block Sam's invitations?", and phrase 5 with {"3", "7"} gives "3 more, 7 Invites". args
 * must not be longer than the piece array.
 */
public final class MessageFormatter {
	/**
	 * Indexed by phrase number 0 to 6; a null entry means the arguments are not reordered.
	 */
	private static short[][] argOrders = new short[7][];
	private static String[][] templates = new String[7][];
	
	static {
 // 0 CELL
			templates[0] =
				new String[] {
					"Enter your cell number here if you want your ",
					" friends to be able to call you from ",
					"."
				};
			argOrders[0] =
				new short[] {
					0,
					0
				};
 // 1 VERSION
			templates[1] =
				new String[] {
					"My Version: ",
					" \n\nCreated ",
					" \n\nApp File Name: ",
					" \n\nServer: ",
					""
				};
 // 2 HELP1
			templates[2] =
				new String[] {
					"Select the action you want to take and press the select command.  Not sure how to get started?  Try 'Explore the Area' to see how ",
					" works.  Then go to 'Personal Settings' to sign up for the ability to customize ",
					".\n<b>GPS Status</b>The GPS icon shows the status:\n\n Green - GPS fix OK.\n Yellow - still trying to get GPS signal.\n Red - GPS is turned off.\nGray - Your phone isn't GPS-capable.\n\nGPS usually doesn't work indoors. Even outdoors, it can take several minutes to get a \"fix\" on your location."
				};
			argOrders[2] =
				new short[] {
					0,
					0
				};
 // 3 P_USER_ID_REQUIREMENTS
			templates[3] =
				new String[] {
					"Use this screen to create your ",
					" user ID and password.  Your ",
					" user ID must be at least 5 characters long and can be upper and lower case letters, numbers, periods and underscores only.\n\nYour password must be at least 5 characters long and cannot contain white space, '`' (backwards single quote) or '~'.\n\nUser IDs and passwords are case-sensitive. Capitalization matters!"
				};
			argOrders[3] =
				new short[] {
					0,
					0
				};
 // 4 CONFIRM_REMOVE
			templates[4] =
				new String[] {
					"Are you sure you want to remove ",
					" and block ",
					"'s invitations?"
				};
			argOrders[4] =
				new short[] {
					0,
					0
				};
 // 5 NUMBER_OF_INVITES
			templates[5] =
				new String[] {
"",
" more, ",
" Invites"
				};
 // 6 REQUEST_FROM
			templates[6] =
				new String[] {
					"Accept invite from ",
					"?\n",
					" will be able to see you on the map. Decline if you don't know and trust ",
					"."
				};
			argOrders[6] =
				new short[] {
					0,
					0,
					0
				};
	} // end of static
	
	public static final String format(int phrase, String[] args) {
		short[] order = argOrders[phrase];
		if (order != null) {
			String[] newArgs = new String[order.length];
			for (int i = 0; i < newArgs.length; i++) newArgs[i] = args[order[i]];
			args = newArgs;
		}
		String[] parts = templates[phrase];
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < args.length; i++) {
			b.append(parts[i]).append(args[i]);
		}
		// With fewer arguments than gaps, the remaining pieces are joined with nothing between
		// them.
		for (int i = args.length; i < parts.length; i++) b.append(parts[i]);
		return b.toString();
	}
}
