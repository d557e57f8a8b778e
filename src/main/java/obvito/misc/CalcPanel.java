/*
 * A keypad calculator panel. Digits from its buttons or the keyboard build an entry in register1,
 * and the operator buttons combine that entry with a held left operand, register2, using the
 * operator shown in the currentOp label. Key bindings work by calling doClick on keyPanel buttons,
 * so keyboard and mouse run the same listeners. Register.setText is the only place the entry's
 * text changes; it also clips the entry to the resource map's IntegerScale and DecimalScale and
 * redraws the display with digit grouping. isAfterCalc, set through setCurrentOp, makes the next
 * digit start a new entry, and setValue and getValue let other code load and read the number.
 */
package obvito.misc;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import obvito.ObvitoApp;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class CalcPanel extends javax.swing.JPanel {

	/**
	 * Supplies IntegerScale and DecimalScale, which Register and CalcButton look up each time they
	 * need a limit or a division scale.
	 */
	private ResourceMap rsm;
	/**
	 * The entry being typed and shown; it starts as "0", matching the display's initial text.
	 */
	private Register register1	= new Register();
	/**
	 * Left operand or running total: non-null only between an arithmetic operator press and the
	 * next = or %, while currentOp shows that operator, and null otherwise.
	 */
	private BigDecimal register2= null;
	/**
	 * True after an operator or = press: the next digit then replaces the entry instead of
	 * appending to it, and a further operator only replaces the pending one without calculating.
	 */
	private boolean isAfterCalc	= false;
	private Logger logger = Logger.getLogger("obvito");

	public CalcPanel() {
		rsm = Application.getInstance(ObvitoApp.class).getContext().getResourceMap(CalcPanel.class);
		// Must run before any Register.setText call, because setText writes to displayTextField,
		// which is created here.
		initComponents();

		// 数値キーのキーバインド
		InputMap map = keyPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// NumKeyAction resolves each of these keys by the character it types, not by its key code,
		// so the numpad and main-row keys for one digit reach the same button.
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, 0), "NumKeyAction");

		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_DECIMAL, 0), "NumKeyAction");	// (.) ドット(.)
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0), "NumKeyAction");		// (+)
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0), "NumKeyAction");	// (-)
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_MULTIPLY, 0), "NumKeyAction");	// (*)
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_DIVIDE, 0), "NumKeyAction");		// (/)

		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_0, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_1, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_2, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_3, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_4, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_5, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_6, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_7, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_8, 0), "NumKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_9, 0), "NumKeyAction");

		// Shifted bindings matter only for the character they produce: that character must equal a
		// button label for NumKeyAction to find a button.
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_SEMICOLON, KeyEvent.SHIFT_MASK), "NumKeyAction");	// (+)
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0), "NumKeyAction");		// (-)
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, 0), "NumKeyAction");		// (/)
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_QUOTE, KeyEvent.SHIFT_MASK), "NumKeyAction");	// (*)
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, 0), "NumKeyAction");		// .
		// 日本語キーボードでの（=）
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.SHIFT_MASK), "NumKeyAction");
		// 日本語キーボードでの（>）
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, KeyEvent.SHIFT_MASK), "NumKeyAction");
		// （%）
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_5, KeyEvent.SHIFT_MASK), "NumKeyAction");

		// その他キーのキーバインド
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "ClearKeyAction");
		// Enter and Delete get dedicated actions because the characters they type match no button
		// label.
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "EqualKeyAction");
		// Backspace and Right arrow both go to the > button, which deletes the last entered
		// character.
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "ShiftKeyAction");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "ShiftKeyAction");

		// Each action ends in a button's doClick, so a key press and a click take the same path.
		keyPanel.getActionMap().put("NumKeyAction", new NumKeyAction());
		keyPanel.getActionMap().put("ClearKeyAction", new ClearKeyAction());
		keyPanel.getActionMap().put("EqualKeyAction", new EqualKeyAction());
		keyPanel.getActionMap().put("ShiftKeyAction", new ShiftKeyAction());
	}

	/**
	 * パネルに数値をセットします。
	 * @param val 数値
	 */
	public void setValue(BigDecimal val){
		// zeroTrim drops BigDecimal's trailing scale zeros, so 12.500 shows as "12.5", before
		// Register clips the value to the configured scales.
		register1.setText(zeroTrim(val.toString()));
		register2	= null;
		// Blanks the operator label and sets isAfterCalc, so the next digit replaces the loaded
		// value rather than appending to it.
		setCurrentOp("=");
	}

	/**
	 * 現在パネル上に設定されている数値を返します。
	 * @return 現在の数値
	 */
	public BigDecimal getValue(){
		// Parsed from the entry text, so a half-typed entry such as "12." reads as 12.
		return register1.getValue();
	}

	/**
	 * 数値を表す文字列の左と右のゼロを除去します。
	 * @param text 変換する数値の文字列
	 * @return 変換後の文字列
	 */
	private String zeroTrim(String text){
		// Returned unchanged because there is nothing to strip; any other input must be non-empty,
		// since its first character is read.
		if(text.equals("0")){
			return text;
		}

		// 正負の符号を分離
		String sign = "";
		if(text.charAt(0) == '-'){
			sign = "-";
			text = text.substring(1);
		}

		// 整数部と小数部を分離
		String integer = "";
		String decimal = "";
		// Worked example: "-007.2500" splits into sign "-", integer "007" and decimal ".2500",
		// which the loops below turn into "7" and ".25", giving "-7.25".
		int idx = text.indexOf(".");
		if(idx == -1){
			integer = text;
			decimal = "";
		}
		else{
			integer = text.substring(0, idx);
			decimal = text.substring(idx);
		}

		// 整数部左ゼロ
		for(idx = 0; idx < integer.length(); idx++){
			if(integer.charAt(idx) != '0'){
				break;
			}
		}
		integer = integer.substring(idx);
		// The integer part keeps one zero, so "0.00" gives "0" and "0.50" gives "0.5".
		if(integer.equals("")){
			integer = "0";
		}
		// 小数部右ゼロ
		for(idx = decimal.length() - 1; -1 < idx; idx--){
			if(decimal.charAt(idx) != '0'){
				break;
			}
		}
		decimal = decimal.substring(0, idx + 1);
		// A fraction of only zeros, such as ".000", shrinks to "." and is dropped, so the result
		// is a plain integer.
		if(decimal.equals(".")){
			decimal = "";
		}
		return sign + integer + decimal;
	}

	private void setCurrentOp(String op){
		// Callers pass a single button label or the empty string.
		assert (op.length() <= 1) : "長さが１以下のはず";
		// The empty operator is the full reset from the clear button: no label, and digits append
		// to the current entry.
		if(op.equals("")){
			currentOp.setText(op);
			isAfterCalc = false;
		}
		else if(op.equals("=") || op.equals("%")){
			currentOp.setText("");
			isAfterCalc = true;
		}
		else{
			// An arithmetic operator stays visible in the label, and CalcButton reads it back to
			// choose the calculation.
			currentOp.setText(op);
			isAfterCalc = true;
		}
	}

	private void initComponents() {
		keyPanel = new javax.swing.JPanel();
		btn7 = new obvito.misc.CalcPanel.NumButton();
		btn8 = new obvito.misc.CalcPanel.NumButton();
		btn9 = new obvito.misc.CalcPanel.NumButton();
		btnDiv = new obvito.misc.CalcPanel.CalcButton();
		btn4 = new obvito.misc.CalcPanel.NumButton();
		btn5 = new obvito.misc.CalcPanel.NumButton();
		btn6 = new obvito.misc.CalcPanel.NumButton();
		btnMul = new obvito.misc.CalcPanel.CalcButton();
		btn1 = new obvito.misc.CalcPanel.NumButton();
		btn2 = new obvito.misc.CalcPanel.NumButton();
		btn3 = new obvito.misc.CalcPanel.NumButton();
		btnSub = new obvito.misc.CalcPanel.CalcButton();
		btn0 = new obvito.misc.CalcPanel.NumButton();
		btnDot = new obvito.misc.CalcPanel.NumButton();
		btnPercent = new obvito.misc.CalcPanel.CalcButton();
		btnAdd = new obvito.misc.CalcPanel.CalcButton();
		btnSign = new javax.swing.JButton();
		btnShift = new javax.swing.JButton();
		btnClear = new javax.swing.JButton();
		btnEqual = new obvito.misc.CalcPanel.CalcButton();
		dispPanel = new javax.swing.JPanel();
		displayTextField = new javax.swing.JTextField();
		currentOp = new javax.swing.JLabel();

		setName("Form"); // NOI18N

		keyPanel.setName("keyPanel"); // NOI18N
		// Five rows of four, filled in the order the buttons are added below. The button texts are
		// also the lookup keys for NumKeyAction, so changing a label such as "*" changes which
		// typed character reaches that button.
		keyPanel.setLayout(new java.awt.GridLayout(5, 4));

		btn7.setText("7");
		btn7.setFocusable(false);
		btn7.setName("btn7"); // NOI18N
		keyPanel.add(btn7);

		btn8.setText("8");
		btn8.setFocusable(false);
		btn8.setName("btn8"); // NOI18N
		keyPanel.add(btn8);

		btn9.setText("9");
		btn9.setFocusable(false);
		btn9.setName("btn9"); // NOI18N
		keyPanel.add(btn9);

		btnDiv.setText("/");
		btnDiv.setFocusable(false);
		btnDiv.setName("btnDiv"); // NOI18N
		keyPanel.add(btnDiv);

		btn4.setText("4");
		btn4.setFocusable(false);
		btn4.setName("btn4"); // NOI18N
		keyPanel.add(btn4);

		btn5.setText("5");
		btn5.setFocusable(false);
		btn5.setName("btn5"); // NOI18N
		keyPanel.add(btn5);

		btn6.setText("6");
		btn6.setFocusable(false);
		btn6.setName("btn6"); // NOI18N
		keyPanel.add(btn6);

		btnMul.setText("*");
		btnMul.setFocusable(false);
		btnMul.setName("btnMul"); // NOI18N
		keyPanel.add(btnMul);

		btn1.setText("1");
		btn1.setFocusable(false);
		btn1.setName("btn1"); // NOI18N
		keyPanel.add(btn1);

		btn2.setText("2");
		btn2.setFocusable(false);
		btn2.setName("btn2"); // NOI18N
		keyPanel.add(btn2);

		btn3.setText("3");
		btn3.setFocusable(false);
		btn3.setName("btn3"); // NOI18N
		keyPanel.add(btn3);

		btnSub.setText("-");
		btnSub.setFocusable(false);
		btnSub.setName("btnSub"); // NOI18N
		keyPanel.add(btnSub);

		btn0.setText("0");
		btn0.setFocusable(false);
		btn0.setName("btn0"); // NOI18N
		keyPanel.add(btn0);

		btnDot.setText(".");
		btnDot.setFocusable(false);
		btnDot.setName("btnDot"); // NOI18N
		keyPanel.add(btnDot);

		btnPercent.setText("%");
		btnPercent.setFocusable(false);
		btnPercent.setName("btnPercent"); // NOI18N
		keyPanel.add(btnPercent);

		btnAdd.setText("+");
		btnAdd.setFocusable(false);
		btnAdd.setName("btnAdd"); // NOI18N
		keyPanel.add(btnAdd);

		// These three buttons are plain JButtons with separate listeners, unlike the NumButton and
		// CalcButton keys, which listen to themselves.
		btnSign.setText("+/-");
		btnSign.setFocusable(false);
		btnSign.setName("btnSign"); // NOI18N
		btnSign.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnSignActionPerformed(evt);
			}
		});
		keyPanel.add(btnSign);

		btnShift.setText(">");
		btnShift.setFocusable(false);
		btnShift.setName("btnShift"); // NOI18N
		btnShift.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnShiftActionPerformed(evt);
			}
		});
		keyPanel.add(btnShift);

		btnClear.setText("C");
		btnClear.setFocusable(false);
		btnClear.setName("btnClear"); // NOI18N
		btnClear.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnClearActionPerformed(evt);
			}
		});
		keyPanel.add(btnClear);

		btnEqual.setText("=");
		btnEqual.setFocusable(false);
		btnEqual.setName("btnEqual"); // NOI18N
		keyPanel.add(btnEqual);

		dispPanel.setName("dispPanel"); // NOI18N

		// Display only: its text is written solely by Register.setText, and it starts at "0" to
		// match the initial Register state.
		displayTextField.setEditable(false);
		displayTextField.setFont(displayTextField.getFont().deriveFont(displayTextField.getFont().getSize()+2f));
		displayTextField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		displayTextField.setText("0");
		displayTextField.setFocusable(false);
		displayTextField.setName("displayTextField"); // NOI18N

		currentOp.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		currentOp.setFocusable(false);
		currentOp.setName("currentOp"); // NOI18N

		org.jdesktop.layout.GroupLayout dispPanelLayout = new org.jdesktop.layout.GroupLayout(dispPanel);
		dispPanel.setLayout(dispPanelLayout);
		dispPanelLayout.setHorizontalGroup(
			dispPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(org.jdesktop.layout.GroupLayout.TRAILING, dispPanelLayout.createSequentialGroup()
				.add(displayTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 276, Short.MAX_VALUE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(currentOp, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
		);
		dispPanelLayout.setVerticalGroup(
			dispPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
			.add(displayTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 34, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
			.add(currentOp, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 34, Short.MAX_VALUE)
		);

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(dispPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.add(keyPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.add(dispPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(keyPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
	}

	private void btnClearActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnClearActionPerformed
		// BigDecimal.toString gives "0" only for a zero of scale 0. A first press resets a nonzero
		// entry to "0"; a press on an entry that already reads "0" also drops register2 and the
		// pending operator. Example: 5 + 3 C shows 0 with + still pending, and a second C clears
		// everything. An entry of "0.0" prints as "0.0", so it takes the first branch.
		String text = register1.getValue().toString();
		if(text.equals("0")){
			register2 = null;
			setCurrentOp("");
		}
		else{
			register1.setText("0");
		}
}//GEN-LAST:event_btnClearActionPerformed

	private void btnShiftActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnShiftActionPerformed
		String text = register1.getText();
		// Never shortens below one digit, so Register.setText always gets a number: "-5" stays.
		if(text.length() > (text.startsWith("-") ? 2 : 1)){
			text = text.substring(0, text.length() - 1);
			register1.setText(text);
		}
}//GEN-LAST:event_btnShiftActionPerformed

	private void btnSignActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSignActionPerformed
		// Toggles a leading minus on the raw entry text, so "12.5" becomes "-12.5" and back;
		// setText then parses the sign out again.
		String text = register1.getText();
		char c = text.charAt(0);
		if(c == '-'){
			// 正号にする
			text = text.substring(1, text.length());
		}
		else{
			// 負号にする
			text = "-" + text;
		}
		register1.setText(text);
	}//GEN-LAST:event_btnSignActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton btn0;
	private javax.swing.JButton btn1;
	private javax.swing.JButton btn2;
	private javax.swing.JButton btn3;
	private javax.swing.JButton btn4;
	private javax.swing.JButton btn5;
	private javax.swing.JButton btn6;
	private javax.swing.JButton btn7;
	private javax.swing.JButton btn8;
	private javax.swing.JButton btn9;
	private javax.swing.JButton btnAdd;
	private javax.swing.JButton btnClear;
	private javax.swing.JButton btnDiv;
	private javax.swing.JButton btnDot;
	private javax.swing.JButton btnEqual;
	private javax.swing.JButton btnMul;
	private javax.swing.JButton btnPercent;
	private javax.swing.JButton btnShift;
	private javax.swing.JButton btnSign;
	private javax.swing.JButton btnSub;
	private javax.swing.JLabel currentOp;
	private javax.swing.JPanel dispPanel;
	private javax.swing.JTextField displayTextField;
	private javax.swing.JPanel keyPanel;
	// End of variables declaration//GEN-END:variables

	/**
	 * 計算機のレジスタ
	 */
	public class Register {
		/** 浮動小数点数の文字列 */
		private String text = "0";
		/** 符号 */
		private String sign = "";
		/** 整数部 */
		private String integer = "0";
		/** 小数部 */
		private String decimal = "";

		public String getText() {
			return text;
		}

		/**
		 * Splits the text into sign, integer and decimal parts, cuts each part to its configured
		 * length and redraws the display. Each cut keeps the leftmost characters, so with an
		 * IntegerScale of 3, entering "1234" leaves "123" and the extra digit is lost.
		 */
		public void setText(String text) {
			// 正負の符号を分離
			if(text.charAt(0) == '-'){
				sign = "-";
				text = text.substring(1);
			}
			else{
				sign = "";
			}

			// 整数部と小数部を分離
			// 整数部，小数部のスケーリング
			int idx = text.indexOf(".");
			if(idx == -1){
				this.integer = text;
				this.decimal = "";
			}
			else{
				this.integer = text.substring(0, idx);
				this.decimal = text.substring(idx);
			}
			if(integer.length() > rsm.getInteger("IntegerScale")){
				integer = integer.substring(0, rsm.getInteger("IntegerScale"));
			}
			// 小数部は"."を含むため+1する
			if(decimal.length() > rsm.getInteger("DecimalScale") + 1){
				decimal = decimal.substring(0, rsm.getInteger("DecimalScale") + 1);
			}

			// スケーリングを極力維持するためこのタイミングで再度textを再構築する
			this.text = sign + integer + decimal;
			logger.finest(text);
			// The display gets the grouped form, while text keeps the ungrouped digits that
			// getValue parses.
			displayTextField.setText(getFormattedText());
		}

		/**
		 * 保持する数値をBigDecimal型で返します
		 * @return 保持する数値
		 */
		public BigDecimal getValue(){
			return new BigDecimal(text);
		}

		/**
		 * 桁区切り表示用に整数部を加工します
		 * @return 加工後の浮動小数点数の文字列
		 */
		private String getFormattedText(){
			String formatted = "";
			int len = integer.length();
			// Walks the integer digits from the right, prepending each and inserting a comma
			// before every third, so "1234567" becomes "1,234,567"; the sign and decimal part are
			// added without grouping.
			for(int i = 0; i < len; i++){
				if(i > 0 && (i % 3) == 0)	formatted = "," + formatted;
				formatted = this.integer.charAt(len - 1 - i) + formatted;
			}
			formatted = sign + formatted + decimal;
			return formatted;
		}
	}

	/**
	 * ０〜９、小数点を入力するボタン
	 */
	public class NumButton extends JButton implements ActionListener {

		public NumButton(){
			this.addActionListener(this);
		}

		public void actionPerformed(ActionEvent e) {
			String c = this.getText();
			// A digit replaces a lone "0" entry instead of following it, while "." keeps it, so
			// typing . then 5 from zero gives "0.5".
			String text = register1.getText();

			// button = "."のとき、textにすでにが"."含まれていたら処理を抜ける
			if(c.equals(".")){
				// This dot check reads the current entry even right after a calculation, because
				// it runs before the isAfterCalc branch below.
				int idx = text.indexOf(".");
				if(idx != -1){
					// 何もせず処理を抜ける
					return;
				}
			}
			else if(text.equals("0")){
				// textに左ゼロを除くため、textを""にする
				text = "";
			}
			// After an operator or =, the key starts a new entry; clearing isAfterCalc lets later
			// keys append and lets the next operator calculate.
			if(isAfterCalc){
				register1.setText(c);
				isAfterCalc = false;
			}
			else{
				register1.setText(text + c);
			}
		}
	}

	/**
	 * 計算ボタン
	 */
	public class CalcButton extends JButton implements ActionListener {

		public CalcButton(){
			this.addActionListener(this);
		}

		/**
		 * The first operator stores the entry in register2. A later operator, pressed after a new
		 * number was entered, applies the pending operator to register2 and the entry and keeps
		 * the result as the new left operand, so 2 + 3 * gives 5 with * pending. An operator
		 * pressed right after another one only replaces the pending one.
		 */
		public void actionPerformed(ActionEvent e) {
			logger.finest("isAfterCalc : " + isAfterCalc);
			logger.finest("Button Text : " + this.getText());
			logger.finest("Current OP  : " + currentOp.getText());
			// レジスタ２に何も入っていなければレジスタ２にレジスタ１を転送
			// コピーを持つので、これでアドレスが切り離される
			if(register2 == null){
				register2 = new BigDecimal(register1.getValue().toString());
			}
			else if(! isAfterCalc){
				// 計算を実行
				BigDecimal result = null;
				// % uses the same two operands under the pending operator, and every division is
				// rounded HALF_UP to DecimalScale places.
				BigDecimal b100 = new BigDecimal(100);

				if(currentOp.getText().equals("+")){
					// a + b % gives a * 100 / (100 - b); for example, 80 + 20 % is 8000 / 80 =
					// 100.
					if(this.getText().equals("%"))	result = register2.multiply(b100).divide(b100.subtract(register1.getValue()), rsm.getInteger("DecimalScale"), RoundingMode.HALF_UP);
					else							result = register2.add(register1.getValue());
				}
				if(currentOp.getText().equals("-")){
					// a - b % gives the percentage change from b to a, a * 100 / b - 100; for
					// example, 120 - 100 % is 120 - 100 = 20.
					if(this.getText().equals("%"))	result = register2.multiply(b100).divide(register1.getValue(), rsm.getInteger("DecimalScale"), RoundingMode.HALF_UP).subtract(b100);
					else							result = register2.subtract(register1.getValue());
				}
				if(currentOp.getText().equals("*")) {
					result = register2.multiply(register1.getValue());
					// a * b % is b percent of a: 200 * 15 % gives 3000 / 100 = 30.
					if(this.getText().equals("%"))	result = result.divide(b100, rsm.getInteger("DecimalScale"), RoundingMode.HALF_UP);
				}
				if(currentOp.getText().equals("/")) {
					result = register2.divide(register1.getValue(), rsm.getInteger("DecimalScale"), RoundingMode.HALF_UP);
					// a / b % expresses a as a percentage of b: 30 / 120 % gives 0.25 * 100 = 25.
					if(this.getText().equals("%"))	result = result.multiply(b100);
				}
				// A result with more integer digits than IntegerScale is not cut, which would show
				// a wrong value: it is refused, as a typed digit past IntegerScale is, and the entry
				// and the pending operator stay.
				if(result.precision() - result.scale() > rsm.getInteger("IntegerScale")){
					return;
				}
				// The result is trimmed and clipped for display but kept in full in register2, so
				// a chained operator continues from the unclipped value.
				register1.setText(zeroTrim(result.toString()));
				register2 = result;
			}
			// = and % end the chain, so the next operator press starts over by copying the entry
			// into register2.
			if(this.getText().equals("=") || this.getText().equals("%")){
				// レジスタ２をクリア
				register2 = null;
			}
			setCurrentOp(this.getText());
		}
	}

	/**
	 * 数値キーを受け取るアクションクラス
	 */
	public class NumKeyAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			// For a key binding, Swing passes the typed character as the action command, so "7",
			// "+" or "=" selects the button with that label; a character that matches no button
			// does nothing.
			String cmd = e.getActionCommand();
			JButton btn = getButton(cmd);
			if(btn != null){
				btn.doClick();
			}
		}

		private JButton getButton(String cmd){
			Component[] comps = keyPanel.getComponents();
			for(Component c : comps){
				// Every keyPanel child is a JButton, since initComponents adds only buttons there;
				// adding another component type to keyPanel would make this cast throw.
				JButton btn = (JButton)c;
				if(btn.getText().equals(cmd)){
					return btn;
				}
			}
			return null;
		}
	}

	/**
	 * クリアキーを受け取るアクションクラス
	 */
	public class ClearKeyAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			// Delete acts as the C button, so repeated presses clear first the entry and then the
			// pending calculation.
			btnClear.doClick();
		}
	}

	/**
	 * イコールキーを受け取るアクションクラス
	 */
	public class EqualKeyAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			btnEqual.doClick();
		}
	}

	/**
	 * シフトキーを受け取るアクションクラス
	 */
	public class ShiftKeyAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			btnShift.doClick();
		}
	}
}
