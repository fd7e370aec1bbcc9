import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	private Image[] iconImages;

	private static byte pendingKey;

	private RecordStore recordStore;

	// assigned in the static initializer
	public static final Font font;

	private static int tickCount = 0;
	public static int delay;

	private static boolean paused;

	private static Player musicPlayer;
	public static boolean hasSave;
	private static boolean running;
	private static int level;
	private static byte menuState;
	private static Image backImage;
	private static Image overlayImage;
	private static Graphics screenGraphics;
	private static Graphics bufferGraphics;
	private static String taskHint;
	private static String dialogText;
	private static String taskName;
	private static String statusText;
	private static String[] messages;
	private String[] labelNames;
	private int[] labelAddrs;
	private static String[] names;

	public static final byte MODE_MENU = 2;

	public static final byte MODE_INTRO = -2;
	public static final byte MODE_SURVIVE = -3;

	private static String[] bonusLabels;
	public static String[] helpLines;
	public static String[] effectNames;
	private static byte[][] cardStats;

	private static byte focusPane;
	private static int[][] effectTable;

	public static byte mode;

	private static byte actionType;
	public static int screenWidth;
	public static int screenHeight;

	private static int frameDelay;
	static Dialog dialog;
	static Dialog activeDialog;

	private static Image moneyImage;
	private static Image emptyImage;
	private static Image armImage;
	private static Image titleImage;
	private static Image boardImageAlt;
	private static Image[] boardImages;

	private byte[][] collisionMap;
	private byte[][] collisionData;
	public static byte[] soundData;
	private Image mapImage;
	static Actor player;
	private static int actorCount;
	private static Actor[] actors;
	private int mapYoffset;
	private int offsetX;
	int mapCols;
	int mapRows;
	private int tileWidth;
	private int tileHeight;
	private int dataPos;
	private int actorSeq;
	private int animFrame;
	private int exp = 0;
	private static String[] dialogBlock;
	private boolean hasSave2;
	private MenuPanel dialogPanel;
	private MenuPanel dialogPanel2;
	private static byte[] initBytes;
	private static byte[] armBytes;
	private static byte[] armorSlots;
	private static int armState;
	private static int cursorRow;
	private static int coinState;
	private static int rightRow;
	private int viewY = 0;
	private boolean extraOptionEnabled = false;
	private static String[] logLines;
	private static int logCount;
	private static int logPos;
	public static GameState[] charSlots;
	private static int slotWrite;
	private static int slotCount;
	private static byte[] imageBuffer;
	private int rightCenterX;
	private int rightCenterY;
	private Image[] cardImages;
	private Image backgroundImage2;
	private int arrowFrame;

	private int colsOnScreen;
	private int height;

	private void initStage(byte which)
	{
		cardImages = new Image[2];
		if (which == 0) {
			cardImages[0] = GameCanvas
					.loadImage("/jq0.png");
			dialogBlock = wrapText(
					"蚩尤是炎帝的孙子。蚩尤一身武艺，有八十一个兄弟，都是能说人话的野兽，一个个铜头铁额，用石头铁块当饭吃。",
					screenWidth - 10, font, '\n');
			mode = MODE_INTRO;
		} else {
			cardImages[1] = GameCanvas
					.loadImage("/jq1.png");
			dialogBlock = wrapText(
					"蚩尤原来与世无争，后来黄帝欺压九黎族民，忍无可忍之下蚩尤决意反抗，但族内意见不合，惟有统一九黎才能与黄帝抗衡。蚩尤于是通过自己的努力，统一九黎成为九黎之君，联合风伯、雨师和夸父等部族的人，与黄帝背水一战",
					screenWidth - 10, font, '\n');
			mode = MODE_SURVIVE;
		}
		frameDelay = 50;
		viewY = screenHeight;
		animFrame = 0;

		rightCenterY = rightCenterX = 16;
	}

	private void loadSprites() {
		// The sprite count is a big-endian 16-bit value taken from the first two bytes.
		helpLines = new String[(soundData = dialog.loadBytes("/spr.spr"))[0] << 8
				| soundData[1] & 0xff];
		effectNames = new String[helpLines.length];
		String[] spriteNames = helpLines;
		String[] spriteStates = effectNames;
		String s = "/spr.sps";
		String str = null;
		if (dialog != null)
			str = dialog.loadText(s);
		if (str == null)
			str = activeDialog.loadText(s);

		// entries are separated by '|' and alternate between name and state
		int i = 0;
		int j = 0, m;
		// Even-numbered fields are names and odd-numbered fields are states. Text after the last
		// '|' is ignored. More than twice the count of fields overflows the arrays.
		for (m = 0; m < str.length(); m++) {
			if (str.charAt(m) == '|') {
				if (j % 2 == 0)
					spriteNames[j / 2] = new String(str
							.substring(i, m));
				else {
					spriteStates[j / 2] = new String(str.substring(i, m));
				}
				i = m + 1;
				j++;
			}
		}
	}

	public static void playSound(int id){
		// Only ids 1 to 5 change the task. Any other id leaves taskName and taskHint as they were.
		switch(id){
		case 1:
			taskName = "紫霞山解咒";
			taskHint= "\n【任务提示】"
						+"族长是村中最有威望的人。他会告诉您具体情况的。"
						+"哦，紫霞山在东北方向。"
						+"按0键可以看到世界地图";
		break;
		case 2:
			taskName = "收复九黎村";
			taskHint= "\n【任务提示】"
				+"族长正为失地九黎村苦恼不已。"
				+"九黎族在西边。"
				+"按0键可以看到世界地图";
		break;
		case 3:
			taskName = "拯救九兄弟";
			taskHint= "\n【任务提示】"
				+"族长已经为您的拯救行动做好了详细的计划。"
				+"地下牢房在东边，分为两层。"
				+"按0键可以看到世界地图";
		break;
		case 4:
			taskName = "击退旱魃";
			taskHint= "\n【任务提示】"
				+"族长有好消息告诉您。"
				+"黄河渡口在南边。"
				+"按0键可以看到世界地图";
		break;
		case 5:
			taskName = "逐鹿中原";
			taskHint= "\n【任务提示】"
				+"逐鹿在东南方向。"
				+"按0键可以看到世界地图";
		break;
		}
	}

	private static Image loadImage(String s) {
		// Returns null on failure, so callers must allow for a missing image.
		Image image = null;
		try {
			image = Image.createImage(s);
		} catch (Exception ex) {
			System.out.println("Not find Image " + s);
		}
		return image;
	}

	private void loadResources() {
		animFrame = 0;

		emptyImage = null;
		iconImages = new Image[7];
		for (int i = 0; i < iconImages.length; i++) {
			iconImages[i] = loadImage("/m" + i + ".png");
		}
		if (titleImage == null)
		{
			titleImage = loadImage("/title.png");
		}

		arrowFrame = 0;
		backgroundImage2 = loadImage("/j.png");
		try {
			RecordStore localRecordStore;
			// The store is created if absent. Any existing record enables the extra option. On an
			// exception, the flag keeps its previous value.
			localRecordStore = RecordStore.openRecordStore("HWRMS", true);
			if (localRecordStore.getNumRecords() > 0) {
				extraOptionEnabled = true;
				System.out.println("haveRecord");
			} else {
				extraOptionEnabled = false;
				System.out.println("NORecord");
			}
			localRecordStore.closeRecordStore();
		} catch (Exception localException) {
		}

		exp = 0;
		mode = MODE_MENU;
	}

	private static int getIndex(String name) {
		for (int i = 0; i < slotCount; i++) {
			// Names are compared case-insensitively, and the first match is returned.
			if (charSlots[i].name.toLowerCase().toString().compareTo(name.toLowerCase()) == 0) {
				return i;
			}
		}
		return -1;
	}

	private boolean evaluateComparison(String condition) {
		// Operators are tried in this order, and the first one present wins. "!" means !=, "]"
		// means >=, and "[" means <=. For example, "gold]10" is gold >= 10. A condition with no
		// operator is false.
		String[] operators = { "<", "=", ">", "!", "]", "[" };
		int opIndex = -1;
		int pos = -1;
		for (int i = 0; i < operators.length; i++) {
			pos = condition.indexOf(operators[i]);
			if (pos >= 0) {
				opIndex = i;
				break;
			}
		}
		if (pos == -1) {
			return false;
		}
		String leftOperand = condition.substring(0, pos);
		int left = getVariableValue(leftOperand);
		String rightOperand = condition.substring(pos + 1, condition.length());
		int right = getVariableValue(rightOperand);
		if (right == -1) {
			right = Integer.valueOf(rightOperand).intValue();
		}
		switch (opIndex) {
		case 0:
			if (left < right) {
				return true;
			}
			return false;
		case 1:
			if (left == right) {
				return true;
			}
			return false;
		case 2:
			if (left > right) {
				return true;
			}
			return false;
		case 3:
			if (left != right) {
				return true;
			}
			return false;
		case 4:
			if (left >= right) {
				return true;
			}
			return false;
		case 5:
			if (left <= right) {
				return true;
			}
			return false;
		}
		return true;
	}

	private boolean evaluateExpression(String exp) {
		String[] operators = { "&&", "||" };
		int pos = -1;
		int opIndex = -1;
		for (int i = 0; i < operators.length; i++) {
			pos = exp.indexOf(operators[i]);
			if (pos >= 0) {
				opIndex = i;
				break;
			}
		}
		if (opIndex >= 0) {
			// This expects a space before the operator, because pos - 1 drops one character. For
			// example, "a>1 && b<2" splits into "a>1" and "b<2". Only one "&&" or "||" is handled,
			// and "&&" is checked first.
			String leftExp = exp.substring(0, pos - 1).trim();
			String rightExp = exp.substring(pos + 2, exp.length()).trim();
			if (opIndex == 0) {
				if ((evaluateComparison(leftExp)) && (evaluateComparison(rightExp))) {
					return true;
				}
				return false;
			}
			if ((evaluateComparison(leftExp)) || (evaluateComparison(rightExp))) {
				return true;
			}
			return false;
		}
		return evaluateComparison(exp);
	}

	private static int parseDirection(String direction) {
		// Any unrecognised direction yields 7, the same as "d_l".
		int result = 7;
		if (direction.compareTo("u_l") == 0)
			result = 5;
		else if (direction.compareTo("u_r") == 0)
			result = 6;
		else if (direction.compareTo("d_l") == 0)
			result = 7;
		else if (direction.compareTo("d_r") == 0)
			result = 8;
		return result;
	}

	private static int getVariableValue(String varName) {
		for (int i = 0; i < slotCount; i++) {
			if (charSlots[i].name.toLowerCase().compareTo(varName.toLowerCase()) == 0) {
				return charSlots[i].value;
			}
		}
		return -1;
	}

	private static String getArgument(String cmd, int argIndex) {
		// The first character is the command code, so it is dropped. The trailing comma added
		// below closes the last field, so getToken can find its end.
		String paramString = new String(cmd.substring(1, cmd.length()).trim());
		if (paramString.length() <= 0)
			return null;
		paramString = paramString + ",";
		return getToken(paramString, argIndex, ",");
	}

	private int getIntArgument(String cmd, int argIndex) {
		String varName = getArgument(cmd, argIndex).trim();
		if (getIndex(varName) >= 0) {
			return getVariableValue(varName);
		}
		String strValue = getArgument(cmd, argIndex);
		// Integer.valueOf throws if the untrimmed field is not a plain integer.
		return Integer.valueOf(strValue).intValue();
	}

	// returns the itemPos-th (1-based) field of input, fields separated by delimiter
	private static String getToken(String input, int itemPos, String delimiter) {
		// Returns the itemPos-th field, counting from 1. For example, "a,b,c," with itemPos 2
		// gives "b": start is 2, just after the first comma, and end is 3, at the second comma. If
		// there are fewer than itemPos-1 delimiters, start stays -1 and substring throws.
		int start = 0;
		int end = input.length();
		if (itemPos != 1) {
			int pos = 0;
			start = -1;
			for (int cnt = 1; (pos = input.indexOf(delimiter, pos)) != -1; cnt++) {
				pos += delimiter.length();
				if (cnt + 1 == itemPos) {
					start = pos;
					break;
				}
			}
		}
		int pos = 0;
		for (int cnt = 1; (pos = input.indexOf(delimiter, pos)) != -1; cnt++) {
			if (cnt == itemPos) {
				end = pos;
				break;
			}
			pos += delimiter.length();
		}
		return new String(input.substring(start, end));
	}

	private void advanceScript() {
		// Scripts run only while delay is 3, which loadScript sets. A '1' line loads a new script,
		// and clearScript resets logPos to 0, so logPos must not be incremented after it.
		if (delay == 3) {
			if (logPos < logCount) {
				if (logLines[logPos].charAt(0) == '1') {
					executeCommand(logLines[logPos]);
					return;
				}
				executeCommand(logLines[logPos]);
				logPos++;
			} else {
				clearScript();
				delay = 5;
			}
		}
	}

	private void executeCommand(String command) {
		// label lines end with ':'
		if (command.charAt(command.length() - 1) == ':') {
			return;
		}

		// the first character selects the script command
		switch (command.charAt(0)) {
		case '0':
			setTask(getArgument(command, 1));
			break;
		case '1':
		{
			String scriptName = getArgument(command, 1);
			loadScript(dialog, scriptName);
		}
			break;
		case '2':
			showDialog(getArgument(command, 1));
			break;
		case '3': // load a map
		{
			String mapFile = getArgument(command, 1);
			String dialogName = getArgument(command, 2);
			offsetX = 0;
			mapYoffset = 0;
			hasSave2 = true;
			clearSprites();
			clearBoard();
			// Actor sequence numbers restart at 0 for each map.
			actorSeq = 0;
			
			// The player is created once and kept across maps. It is always added to actors before
			// any '4' actors.
			if (player == null) {
				player = new Actor(0, 0);
				player.hitPoints = 1;
				actors[actorCount++] = player;
				player.reset();

				player.setStage(	initBytes[1]	);
				player.animRow = 0;
			} else {
				actors[actorCount++] = player;
			}
			dataPos = 0;
			loadMapDialog(dialogName);
			byte[] data = dialog.loadBytes(mapFile);
			// Map file layout: cols, rows, tile width and tile height as signed bytes. Then come
			// two bytes per cell, with rows outer and columns inner, although the arrays are
			// indexed [x][y].
			mapCols = data[dataPos++];
			mapRows = data[dataPos++];
			tileWidth = data[dataPos++];
			tileHeight = data[dataPos++];
			collisionMap = new byte[mapCols][mapRows];
			collisionData = new byte[mapCols][mapRows];
			for (int y = 0; y < mapRows; y++) {
				for (int x = 0; x < mapCols; x++) {
					collisionMap[x][y] = data[dataPos++];
					collisionData[x][y] = data[dataPos++];
				}
			}
			
			byte labelCount = data[dataPos++];
			labelNames = new String[labelCount];
			labelAddrs = new int[labelCount];
			for (int i = 0; i < labelCount; i++) {
				// Each label has a big-endian 16-bit script address, a one-byte name length and
				// then the name bytes.
				int scriptAddr = data[dataPos++] << 8 | data[dataPos++] & 0xFF;
				byte nameLength = data[dataPos++];
				labelAddrs[i] = scriptAddr;
				labelNames[i] = new String(data, dataPos, nameLength);
				dataPos += nameLength;
			}
			
			// One extra column covers a partly scrolled tile. For example, 176/16 = 11 gives 12
			// columns. A tile wider than the screen gives 0.
			if (screenWidth / tileWidth == 0) {
				colsOnScreen = screenWidth / tileWidth;
			} else {
				colsOnScreen = screenWidth / tileWidth + 1;
			}
			if (screenHeight / tileHeight == 0) {
				height = screenHeight / tileHeight;
			} else {
				height = screenHeight / tileHeight + 1;
			}
			if (backImage == null) {
				// The shift binds looser than +, so this is (colsOnScreen+1)*16. For example,
				// 13*16 = 208. The buffers are created only once, so later maps reuse the first
				// map's sizes.
				backImage = Image.createImage(
						colsOnScreen + 1 << 4,
						height + 1 << 4);
			}
			if (overlayImage == null) {
				overlayImage = Image.createImage(
						colsOnScreen + 1 << 4,
						tileHeight);
			}
			screenGraphics = backImage.getGraphics();
			bufferGraphics = overlayImage.getGraphics();
			
			mapImage.getWidth();
			mapImage.getHeight();
		}			
			break;
		case '4': // add an actor
		{
			int id = getIntArgument(command, 1);
			int state = parseDirection(getArgument(command, 2).toLowerCase());
			int x = getIntArgument(command, 3);
			int y = getIntArgument(command, 4);
			getArgument(command, 5);
			getArgument(command, 6);
			actorSeq++;
			Actor localSprite;
			(localSprite = new Actor(id, actorSeq)).setState(state);
			// Arguments 3 and 4 are tile coordinates, converted here to pixels. Arguments 5 and 6
			// are read but not used.
			localSprite.posX = (x * tileWidth);
			localSprite.posY = (y * tileHeight);
			actors[actorCount] = localSprite;
			actorCount++;
			if (localSprite.kind == 19) {
				// This depends on the variable declared fourth by '?' being in slot 3.
				localSprite.animState = imageBuffer[charSlots[3].value];
			}
			break;
		}
		case '5':
			player.setState(parseDirection(getArgument(command, 1).toLowerCase()));
			break;
		case '6':
		{
			int id = getIntArgument(command, 1);
			Actor actor = findSpriteById(id);
			String direction = getArgument(command, 2);
			actor.state = ((byte) parseDirection(direction.toLowerCase()));
		}
			break;
		case '7':
			loadLevelImages();
			break;
		case '8':
		{
			int targetX = getIntArgument(command, 1);
			int targetY = getIntArgument(command, 2);
			centerView(targetX, targetY);
		}
			break;
		case '9':
		{
			getArgument(command, 1);
			String message = getArgument(command, 2);
			int duration = getIntArgument(command, 3);
			showMessage(message, duration);
		}
			break;
		case ':': // assignment: var = a, or var = a op b
		{
			String[] operators = { "+", "-", "*", "/", "%" };
			String cmdBody = command.substring(1, command.length());
			String varName = getToken(cmdBody, 1, "=");
			int varPos = getIndex(varName.trim());
			
			int equalPos = cmdBody.indexOf('=');
			int opPos = 0;
			int opIndex = -1;
			for (int i = 0; i < operators.length; i++) {
				opPos = cmdBody.indexOf(operators[i]);
				if (opPos >= 0) {
					opIndex = i;
					break;
				}
			}
			if (opIndex >= 0) {
				int result = 0;
				String varLeft = cmdBody.substring(equalPos + 1, opPos)
						.trim();
				String varRight = cmdBody.substring(opPos + 1, cmdBody.length())
						.trim();
				int left = getVariableValue(varLeft);
				// getVariableValue returns -1 both for an unknown name and for a variable holding
				// -1. In either case the operand is then parsed as an integer literal.
				if (left == -1) {
					left = Integer.valueOf(varLeft).intValue();
				}
				int right = getVariableValue(varRight);
				if (right == -1) {
					right = Integer.valueOf(varRight).intValue();
				}
				switch (opIndex) {
				case 0:
					result = left + right;
					break;
				case 1:
					result = left - right;
					break;
				case 2:
					result = left * right;
					break;
				case 3:
					// Division or modulo by zero leaves result at 0, and that 0 is still stored.
					if (right != 0) {
						result = left / right;
					} else
						System.out.println("cmd error!");
					break;
				case 4:
					if (right != 0) {
						result = left % right;
					} else {
						System.out.println("cmd error!");
					}
					break;
				}
				charSlots[varPos].value = result;
			} else {
				String rightVar = cmdBody.substring(equalPos + 1, cmdBody
						.length()).trim();
				if (getIndex(rightVar) >= 0)
					charSlots[varPos].value = getVariableValue(rightVar);
				else {
					int value = Integer.valueOf(rightVar).intValue();
					
					charSlots[varPos].value = value;
				}
			}
		}
			break;
		// The scan starts at the ';' line and stops on the first "<" line. advanceScript then
		// steps past that line. Blocks do not nest, because the first "<" ends the skip. With no
		// "<" left, logPos reaches logCount and the script ends.
		case ';': // on a false condition skip ahead to the next "<" line
			if (!evaluateExpression(getArgument(command, 1))) {
				for (int i = logPos; (i < logCount)
						&& (logLines[i].compareTo("<") != 0); i++) {
					logPos += 1;
				}
			}
			break;
		case '<':
			break;
		case '=':
			jumpToLabel(getArgument(command, 1));
			break;
		case '>':
			delay = 5;
			clearScript();
			break;
		case '?': // declare a script variable
		{
			String varName = getArgument(command, 1);
			int initialValue = getIntArgument(command, 2);
			GameState state;
			(state = new GameState()).name = varName;
			(state).value = initialValue;
			// Duplicate names are appended. getIndex and getVariableValue always find the first
			// one.
			charSlots[slotWrite++] = state;
			slotCount++;
		}
			break;
		case 'C':
			setMessage(getIntArgument(command, 1));
			break;
		case 'H':
		{
			int modeValue = getIntArgument(command, 1);
			mode = ((byte) modeValue);
		}
			break;
		case 'I':
		{
			int shopStatus = getIntArgument(command, 1);
			focusPane = 0;
			cursorRow = 0;
			armState = 0;
			rightRow = 0;
			coinState = 0;
			if (shopStatus == 0) {
				armorSlots = new byte[6];
				loadColumn(0);
				fillDecodeBuffer(0);
				armImage = GameCanvas.loadImage("/arm.png"); 
				mode = (actionType = 22);
			} else {
				armBytes = new byte[6];
				loadRow(0);
				fillLevelBuffer(0);
				armImage = boardImageAlt;

				mode = (actionType = 23);
			}
			moneyImage = GameCanvas.loadImage("/money.png");
			dialogPanel2 = new MenuPanel(boardImages, null, 0,  -screenHeight, 0, 0, 0, 8, 20, (byte) 2);
			dialogPanel2.handleKey(-6);
		}
			break;
		}
	}

	private static void clearScript() {
		for (int i = 0; i < logCount; i++)
			logLines[i] = null;
		logPos = 0;
		logCount = 0;
	}

	private boolean loadScript(Dialog dialog, String file) {
		if( (file!=null  ) && ( file.trim().length() > 0)){
		// If the entry is not found, the script is read from activeDialog instead.
		if (dialog.findEntry(file) < 0) {
			dialog = activeDialog;
		}
		
		// The appended '\r' lets the last line be collected. Each later slice starts with the
		// previous '\r', which trim removes along with any '\n'.
		String scriptData = dialog.loadText(file) + '\r';
		int pos = 0;
		clearScript();
		for (int i = 0; i < scriptData.length(); i++) {
			if (scriptData.charAt(i) == '\r') {
				String cmd = new String(scriptData.substring(pos, i).trim());
				pos = i;
				if (cmd.trim().length() > 0) {
					logLines[logCount++] = cmd;
				}
			}
		}
		delay = 3;
		return true;
		}
		// For a null or blank name, the current script is left untouched.
		return false;
	}

	private static void jumpToLabel(String label) {
		for (int i = 0; i < logCount; i++) {
			// Matching is case-insensitive on the whole "label:" line. An unknown label leaves
			// logPos unchanged. advanceScript then moves one line on, so execution resumes after
			// the label.
			if (logLines[i].toLowerCase().compareTo(label.toLowerCase() + ":") == 0) {
				logPos = i;
				break;
			}
		}
	}
}
