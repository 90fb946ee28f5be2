/*
 * Swing window for viewing, adding, editing and deleting user accounts through DBHelper. Each time
 * the frame is shown, loadUsers reads the account rows into users and builds names for userBox,
 * with two fixed entries ahead of the account names. Every selection change runs onUserSelected,
 * which enables the fields and fills them from the matching row. The OK button either edits the
 * selected account or adds a new one after Validation checks, and the other button either empties
 * the new-user form or deletes the selected account; successful saves and deletions reload the
 * list. setLanguage relabels everything and rebuilds both combo box models from the shared names
 * and model arrays.
 */
package gui;

import channelserver.DBHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import utils.Validation;

public class UsersFrame extends JFrame
{
	/**
	 * Single-entry array backing accessBox, so every "model.length-1" reset below selects index 0.
	 */
	String[] model = new String[1];
	String[] language;
	/**
	 * Rows from DBHelper.getUsers, read as [0] name, [1] value put into both password fields, [2]
	 * access index as decimal text.
	 */
	ArrayList<String[]> users;
	/**
	 * Combo entries offset by two from users, so names[i] is users.get(i-2)[0]; stays null until
	 * the first load, which setLanguage checks.
	 */
	String[] names;
	private JComboBox accessBox;
	private JLabel accessLabel;
	private JTextPane accountsPane;
	private JButton clearButton;
	private JPanel jPanel1;
	private JPanel jPanel4;
	private JTextField nameField;
	private JLabel nameLabel;
	private JButton okButton;
	private JPasswordField passField1;
	private JPasswordField passField2;
	private JLabel passLabel;
	private JLabel passLabel2;
	private JLabel savedLabel;
	private JComboBox userBox;
	private JLabel userLabel;
	
	/**
	 * model[0] must be filled before initComponents, because accessBox's model is built from that
	 * array there; the other initial labels are read from ConfigurationFrame.language instead.
	 */
	public UsersFrame(String[] language)
	{
		this.language = language;
		model[0] = language[63];
		initComponents();
	}
	
	/**
	 * With three stored accounts, names gets five entries: blank, the add entry, then the three
	 * names in the order getUsers returned them.
	 */
	private void loadUsers()
	{
		users = DBHelper.getUsers();
		names = new String[users.size()+2];
		names[0] = " ";
		names[1] = "+ "+language[33];
		for(int i = 2; i<users.size()+2; i++)
				names[i] = users.get(i-2)[0];
		
		// A new DefaultComboBoxModel selects its first element, so every reload puts the selection
		// back on the blank entry.
		userBox.setModel(new DefaultComboBoxModel<String>(names));
		// Calling the handler directly makes sure the fields and buttons match the blank selection
		// after the reload.
		onUserSelected(new ActionEvent(userBox, 0, ""));
	}
	
	/**
	 * Builds every widget at fixed pixel bounds inside jPanel1; the name and password fields start
	 * disabled until a selection enables them.
	 */
	private void initComponents()
	{
		this.jPanel1 = new JPanel();
		this.userBox = new JComboBox();
		this.nameLabel = new JLabel();
		this.passLabel = new JLabel();
		this.accessLabel = new JLabel();
		this.nameField = new JTextField();
		this.accessBox = new JComboBox();
		this.passField1 = new JPasswordField();
		this.passField2 = new JPasswordField();

		// Both button captions come from the static ConfigurationFrame.language, not from the
		// array passed to the constructor.
		this.okButton = new GradientButton(ConfigurationFrame.language[64], null, ConfigurationFrame.lButStartCol, 
				ConfigurationFrame.lButEndCol);
		this.clearButton = new GradientButton(ConfigurationFrame.language[65], null, ConfigurationFrame.lButStartCol, 
				ConfigurationFrame.lButEndCol);
		this.passLabel2 = new JLabel();
		this.userLabel = new JLabel();
		this.savedLabel = new JLabel();
		this.jPanel4 = new JPanel();
		this.accountsPane = new JTextPane();

		setTitle(ConfigurationFrame.language[57]);
		setIconImage(ConfigurationFrame.logo);
		setPreferredSize(new Dimension(577, 415));
		setResizable(false);
		// Registered so the list is read fresh and the invalid marks are cleared each time the
		// window is shown.
		addComponentListener(new ComponentAdapter()
		{
			public void componentShown(ComponentEvent evt)
			{
				onComponentShown(evt);
			}
		});
		this.jPanel1.setBackground(new Color(242, 245, 236));
		this.jPanel1.setPreferredSize(new Dimension(600, 330));
		// With no layout manager, each component's setBounds call alone sets its place and size.
		this.jPanel1.setLayout(null);

		this.userBox.setFont(new Font("Arial", 0, 12));
		this.userBox.setForeground(new Color(88, 99, 105));
		this.userBox.setUI(ColorArrowUI.createUI(this.userBox));
		this.userBox.setBorder(new RoundBorder());
		this.userBox.setRenderer(new IndentedRenderer(false));
		this.userBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onUserSelected(evt);
			}
		});
		this.jPanel1.add(this.userBox);
		this.userBox.setBounds(280, 120, 161, 21);

		this.nameLabel.setFont(new Font("Arial", 1, 13));
		this.nameLabel.setForeground(new Color(88, 99, 105));
		this.nameLabel.setText(ConfigurationFrame.language[60]);
		this.jPanel1.add(this.nameLabel);
		this.nameLabel.setBounds(20, 170, 135, 15);

		this.passLabel.setFont(new Font("Arial", 1, 13));
		this.passLabel.setForeground(new Color(88, 99, 105));
		this.passLabel.setText(ConfigurationFrame.language[61]);
		this.jPanel1.add(this.passLabel);
		this.passLabel.setBounds(20, 210, 135, 15);

		this.accessLabel.setFont(new Font("Arial", 1, 13));
		this.accessLabel.setForeground(new Color(88, 99, 105));
		this.accessLabel.setText(ConfigurationFrame.language[62]);
		this.jPanel1.add(this.accessLabel);
		this.accessLabel.setBounds(20, 250, 135, 15);

		this.nameField.setUI(new RoundFieldUI());
		this.nameField.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
		this.nameField.setFont(new Font("Arial", 0, 12));
		this.nameField.setForeground(new Color(88, 99, 105));
		this.nameField.setText("");
		this.nameField.setEnabled(false);
		this.nameField.setDisabledTextColor(new java.awt.Color(150, 150, 150));
		this.jPanel1.add(this.nameField);
		this.nameField.setBounds(170, 170, 170, 21);

		this.accessBox.setFont(new Font("Arial", 0, 12));
		this.accessBox.setForeground(new Color(88, 99, 105));
		this.accessBox.setModel(new DefaultComboBoxModel<String>(model));
		this.accessBox.setUI(ColorArrowUI.createUI(this.accessBox));
		this.accessBox.setBorder(new RoundBorder());
		this.accessBox.setRenderer(new IndentedRenderer(false));
		((JTextField)this.accessBox.getEditor().getEditorComponent()).setDisabledTextColor(new Color(230, 230, 230));
		this.jPanel1.add(this.accessBox);
		this.accessBox.setBounds(170, 250, 174, 21);

		this.passField1.setText("");
		this.passField1.setEnabled(false);
		this.passField1.setUI(new RoundPassFieldUI());
		this.passField1.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
		this.jPanel1.add(this.passField1);
		this.passField1.setBounds(170, 210, 120, 20);

		this.passField2.setText("");
		this.passField2.setEnabled(false);
		this.passField2.setUI(new RoundPassFieldUI());
		this.passField2.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
		this.jPanel1.add(this.passField2);
		this.passField2.setBounds(430, 210, 120, 20);

		this.okButton.setFont(new Font("Arial", 1, 13));
		this.okButton.setForeground(new Color(88, 99, 105));
		this.okButton.setPreferredSize(new Dimension(120, 23));
		this.okButton.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
		this.okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onOkClicked(evt);
			}
		});
		this.jPanel1.add(this.okButton);
		this.okButton.setBounds(130, 330, 120, 23);

		this.clearButton.setFont(new Font("Arial", 1, 13));
		this.clearButton.setForeground(new Color(88, 99, 105));
		this.clearButton.setPreferredSize(new Dimension(120, 23));
		this.clearButton.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
		this.clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onClearClicked(evt);
			}
		});
		this.jPanel1.add(this.clearButton);
		this.clearButton.setBounds(320, 330, 120, 23);

		this.passLabel2.setFont(new Font("Arial", 1, 13));
		this.passLabel2.setForeground(new Color(88, 99, 105));
		this.passLabel2.setHorizontalAlignment(4);
		this.passLabel2.setText(ConfigurationFrame.language[66]);
		this.jPanel1.add(this.passLabel2);
		this.passLabel2.setBounds(300, 210, 120, 15);

		this.userLabel.setFont(new Font("Arial", 1, 13));
		this.userLabel.setForeground(new Color(88, 99, 105));
		this.userLabel.setText(ConfigurationFrame.language[67]);
		this.jPanel1.add(this.userLabel);
		this.userLabel.setBounds(130, 120, 130, 15);

		this.savedLabel.setFont(new Font("Arial", 3, 13));
		this.savedLabel.setForeground(new Color(88, 99, 105));
		this.savedLabel.setHorizontalAlignment(0);
		this.savedLabel.setText(language[68]);
		// Hidden until a save succeeds; the save threads show it and hide it again.
		this.savedLabel.setVisible(false);
		this.jPanel1.add(this.savedLabel);
		this.savedLabel.setBounds(140, 290, 300, 15);

		this.jPanel4.setBackground(new Color(230, 230, 230));
		this.jPanel4.setBorder(BorderFactory.createLineBorder(new Color(154, 154, 154)));
		this.jPanel4.setPreferredSize(new Dimension(825, 50));

		this.accountsPane.setEditable(false);
		this.accountsPane.setBackground(new Color(230, 230, 230));
		this.accountsPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		this.accountsPane.setContentType("text/html");
		this.accountsPane.setForeground(new Color(88, 99, 105));
		this.accountsPane.setText("<html><font size=\"3\" face=\"Arial\" color=\"#586369\">"+language[70]+"</font></html>");

		GroupLayout jPanel4Layout = new GroupLayout(this.jPanel4);
		this.jPanel4.setLayout(jPanel4Layout);
		// -1 and 32767 are GroupLayout.DEFAULT_SIZE and Short.MAX_VALUE, so the info pane
		// stretches to fill the gray panel.
		jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel4Layout.createSequentialGroup().addContainerGap().addComponent(this.accountsPane, -1, 488, 32767).addContainerGap()));
		jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup().addGap(8, 8, 8).addComponent(this.accountsPane, -1, 62, 32767).addGap(8, 8, 8)));

		this.jPanel1.add(this.jPanel4);
		this.jPanel4.setBounds(30, 20, 510, 80);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// -2 is GroupLayout.PREFERRED_SIZE, which pins jPanel1 at a width of 600.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.jPanel1, -2, 600, -2).addGap(0, 0, 32767)));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.jPanel1, -1, 406, 32767));

		pack();
	}

	/**
	 * Clears the invalid marks that a failed OK left on the password fields.
	 */
	private void onComponentShown(ComponentEvent evt)
	{
		loadUsers();
		ConfigurationFrame.showValid(passField1, true);
		ConfigurationFrame.showValid(passField2, true);
	}

	// Index 0 is the blank entry, index 1 adds a new user, the rest are existing users
	private void onUserSelected(ActionEvent evt)
	{
		int index = userBox.getSelectedIndex();
		// Existing account: for example, index 3 maps to users row 1. The name field stays locked
		// because edits and deletions find the account by the name in the box.
		if(index>1)
		{
			nameField.setEnabled(false);
			passField1.setEnabled(true);
			passField2.setEnabled(true);
			// The account named admin cannot be removed through the delete button.
			if(userBox.getSelectedItem().toString().equals("admin"))
				clearButton.setEnabled(false);
			else
				clearButton.setEnabled(true);
			nameField.setText(users.get(index-2)[0]);
			passField1.setText(users.get(index-2)[1]);
			passField2.setText(users.get(index-2)[1]);
			// The stored access column is used directly as the accessBox index, so it has to fall
			// within the access model.
			accessBox.setSelectedIndex(Integer.parseInt(users.get(index-2)[2]));
			okButton.setText(language[64]);
			clearButton.setText(language[34]);
		}
		else if(index==1)
		{
			nameField.setEnabled(true);
			passField1.setEnabled(true);
			passField2.setEnabled(true);
			clearButton.setEnabled(true);
			nameField.setText("");
			passField1.setText("");
			passField2.setText("");
			// With one access entry this selects index 0.
			accessBox.setSelectedIndex(model.length-1);
			okButton.setText(language[33]);
			clearButton.setText(language[65]);
		}
		else
		{
			nameField.setEnabled(false);
			passField1.setEnabled(false);
			passField2.setEnabled(false);
			clearButton.setEnabled(true);
			nameField.setText("");
			passField1.setText("");
			passField2.setText("");
			accessBox.setSelectedIndex(model.length-1);
		}
	}

	/**
	 * Index 1 only empties the new-user form, and index 0 does nothing. A higher index deletes the
	 * account named in the box and reloads the list.
	 */
	private void onClearClicked(ActionEvent evt)
	{
		if(userBox.getSelectedIndex()==1)
		{
			nameField.setText("");
			passField1.setText("");
			passField2.setText("");
			accessBox.setSelectedIndex(model.length-1);
		}
		else if(userBox.getSelectedIndex()!=0)
		{
			DBHelper.deleteUser(userBox.getSelectedItem().toString());
			loadUsers();
			// loadUsers has already moved the selection back to the blank entry, so this runs the
			// blank-entry branch again.
			onUserSelected(evt);
		}
	}

	/**
	 * Index above 1 saves changes to an existing account, index 1 creates an account, and index 0
	 * does nothing.
	 */
	private void onOkClicked(ActionEvent evt)
	{
		if(userBox.getSelectedIndex()>1)
		{
			String p1 = new String(passField1.getPassword());
			String p2 = new String(passField2.getPassword());
			// The stored value for the selected name is compared with the password text exactly as
			// typed.
			String ph = DBHelper.getHashedPassword(userBox.getSelectedItem().toString());
			// An unchanged (stored) password is accepted without validation
			if(p1.equals(p2) && (ph.equals(p1) || Validation.isUserPassword(p1)))
			{
				ConfigurationFrame.showValid(passField1, true);
				ConfigurationFrame.showValid(passField2, true);
				// The access level is saved as the selected accessBox index.
				DBHelper.editUser(userBox.getSelectedItem().toString(), 
						new String(passField1.getPassword()), accessBox.getSelectedIndex());
				// The confirmation stays visible for 3 seconds. Sleeping on the event thread would
				// freeze the frame for that time, so the wait runs on its own thread. Reloading
				// the list, on the event thread, also returns the selection to the blank entry.
				loadUsers();
				new Thread()
				{
					public void run()
					{
						savedLabel.setText(language[68]);
						savedLabel.setVisible(true);
						try {Thread.sleep(3000);}catch(InterruptedException e){}
						savedLabel.setVisible(false);
					} 
				}.start();
			}
			else
			{
				ConfigurationFrame.showValid(passField1, false);
				ConfigurationFrame.showValid(passField2, false);
			}
		}
		else if(userBox.getSelectedIndex()!=0)
		{
			// A new account needs both password fields to match, the name to pass isUser and the
			// password to pass isUserPassword.
			if(new String(passField1.getPassword()).equals(new String(passField2.getPassword())) && 
					Validation.isUser(nameField.getText()) && Validation.isUserPassword(new String(passField1.getPassword())))
			{
				ConfigurationFrame.showValid(passField1, true);
				ConfigurationFrame.showValid(passField2, true);
				ConfigurationFrame.showValid(nameField, true);
				// The name is trimmed before it is stored, while isUser above saw the untrimmed
				// text.
				try{DBHelper.addUser(nameField.getText().trim(), 
						new String(passField1.getPassword()), accessBox.getSelectedIndex());
					loadUsers();
					new Thread()
					{
						public void run()
						{
							savedLabel.setText(language[69]);
							savedLabel.setVisible(true);
							try {Thread.sleep(3000);}catch(InterruptedException e){}
							savedLabel.setVisible(false);
						} 
					}.start();
				}
				catch(SQLException e)
				{
					// A duplicate name is recognized either by "not unique" in the message or by
					// error code 1062. Any other SQLException ends the click with no dialog and no
					// reload. String.valueOf keeps a null message from throwing.
					if(String.valueOf(e.getMessage()).contains("not unique") || e.getErrorCode() == 1062)
					{
						new ErrorDialog().show(ConfigurationFrame.language[71], 
								ConfigurationFrame.language[22]);
					}
				}
			}
			else
			{
				// Each failed check marks only its own fields; marks set by earlier attempts on
				// the other fields are left unchanged.
				if(!new String(passField1.getPassword()).equals(new String(passField2.getPassword()))
						|| !Validation.isUserPassword(new String(passField1.getPassword())))
				{
					ConfigurationFrame.showValid(passField1, false);
					ConfigurationFrame.showValid(passField2, false);
				}
				if(!Validation.isUser(nameField.getText()))
				{
					ConfigurationFrame.showValid(nameField, false);
				}
			}
		}
	}

	/**
	 * Replacing both models resets their selections, and the closing onUserSelected call leaves
	 * the fields in the blank-entry state under the new texts.
	 */
	public void setLanguage(String[] language)
	{
		this.language = language;
		this.setTitle(language[57]);
		accountsPane.setText("<html><font size=\"3\" face=\"Arial\" color=\"#586369\">"+language[70]+"</font></html>");
		userLabel.setText(language[67]);
		nameLabel.setText(language[60]);
		passLabel.setText(language[61]);
		passLabel2.setText(language[66]);
		accessLabel.setText(language[62]);
		savedLabel.setText(language[68]);
		okButton.setText(language[64]);
		clearButton.setText(language[65]);
		// The shared model array is updated in place before the new model is built, so the access
		// entry keeps index 0.
		model[0] = language[63];
		accessBox.setModel(new DefaultComboBoxModel<String>(model));
		if(names!=null)
		{
			// Only the add entry is relabeled; the blank entry and the account names do not depend
			// on the language.
			names[1] = "+ "+this.language[33];
			userBox.setModel(new DefaultComboBoxModel<String>(names));
			onUserSelected(new ActionEvent(userBox, 0, ""));
		}
	}
}
