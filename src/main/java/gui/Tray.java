/*
 * Runs a system-tray front end that starts and stops a service through ServiceControl. main builds
 * the tray and its menu first, then prepares local files and asks for the license when needed.
 * Next it converts a first-install SQLite database, waits for the database parameters, and keeps
 * retrying the MySQL connection before running the startup database tasks. The constructor wires
 * each menu item to frames and dialogs held in fields, many of them static so the static helpers
 * can reach them. The static authorized flag lets one correct admin password open the users item
 * for later calls too.
 */
package gui;

import channelserver.DBHelper;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import utils.Com0Com;
import utils.ParseFiles;
import utils.ServiceControl;

public class Tray 
{
	public static ConfigurationFrame confFrame;
	public LanguageFrame langFrame;
	public UsersFrame usersFrame;
	public ComDialog comDialog;
	public InputDialog passDialog;
	public static PopupMenu popup = new PopupMenu();
	public static TrayIcon trayIcon = null;
	public static ErrorDialog err;
	public static MessageDialog mess;
	public static ConfDialog conf;
	private static SystemTray systemTray;
	public static Tray tray = null;
	/**
	 * Set by checkAdminPassword after a correct admin password; while it is true, the users item
	 * opens without asking.
	 */
	public static boolean authorized = false;
	public static boolean serv64;
	/**
	 * When nonzero at the end of startup, main turns the scheduler on if needed and stores this
	 * value as the history day count.
	 */
	public static int newHistDaysVal = 0;
	
	public static void main(String[] args) throws SQLException, ClassNotFoundException
	{
		// Built before any database work, so the tray icon is already shown while main waits for
		// the parameters and the connection.
		tray = new Tray();
		if(ParseFiles.needImportWritables())
		{
			try
			{
				ParseFiles.importWritables();
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
		serv64 = ParseFiles.isServ64();

		if(ParseFiles.needAskLicense())
		{
			LicenseDialog ld = new LicenseDialog(null, true);
			ld.showDialog();
		}
		
		// A first install is detected when ChannelServer exists in the app directory but
		// mysqlimp.ini does not; imp keeps connectSQLite's result to decide on the delayed import
		// at the end.
		boolean firstInst = (new File(ParseFiles.getAppDir()+"ChannelServer").exists() && !(new File(ParseFiles.getAppDir()+"mysqlimp.ini").exists()));
		boolean imp = false;
		if(firstInst)
		{
			try
			{
				imp = DBHelper.connectSQLite();
				DBHelper.dumpSqlite();
				DBHelper.close();
			} catch (SQLException|IOException e)
			{
				e.printStackTrace();
				DBHelper.close();
			}
		}
		
		String[] p = null;
		// Polls once a second with no limit until the parameters are available; the four entries
		// of p then become the connection arguments.
		while(p==null)
		{
			p = ParseFiles.getDbParams();
			if(p==null)
			try{Thread.sleep(1000);}catch(InterruptedException e){}
		}
		
		boolean showErr = true;
		
		// retry the database connection until it succeeds, reporting the failure only once
		while (true)
		{
			try
			{
				DBHelper.connectMySqlDb(p[0], p[1], p[2], p[3]);
				break;
			} catch (IOException | SQLException e)
			{
				if (showErr)
				{
					new ErrorDialog().show(ConfigurationFrame.language[50], ConfigurationFrame.language[102]);
					showErr = false;
				}
			}
			try
			{
				// Waits 15 seconds between attempts; an interrupt only shortens the wait.
				Thread.sleep(15000);
			} catch (InterruptedException e1)
			{
			}
		}
		
		// Makes sure at least one account exists, so the admin check used by checkAdminPassword
		// can succeed on an empty users table.
		if(DBHelper.isUsersEmpty())
			DBHelper.addUser("admin","5492",0);
		
		if(newHistDaysVal!=0)
		{
			// When turnOnSchedulerIfOff returns true, a notice is queued on the event dispatch
			// thread after the history days have been stored.
			boolean messToUpd = DBHelper.turnOnSchedulerIfOff();
			DBHelper.updHistDays(newHistDaysVal);
			if(messToUpd)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						new ErrorDialog().show(ConfigurationFrame.language[51], ConfigurationFrame.language[22]);
					}
				});
			}
		}
		
		if(imp)
		{
			// The report import runs on its own thread after a 10-second delay, so main returns
			// without waiting for it.
			new Thread()
			{
				public void run()
				{
					try{Thread.sleep(10000);}catch(InterruptedException e){}
					DBHelper.importRepsToDB();
				}
			}.start();
		}
	}
	
	public Tray()
	{
		UIManager.put("ToolTip.foreground", new Color(122,121,121));
		UIManager.put("ToolTip.background", new Color(242,242,242));
		UIManager.put("ToolTip.border", BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1,2,1,2)));
		UIManager.put("PopupMenu.background", new Color(241,241,241));
		UIManager.put("Separator.foreground", new Color(172,168,153));
		
		
		
		// Without system tray support the constructor stops here, and the frames, dialogs and
		// trayIcon stay unset.
		if (!SystemTray.isSupported())
		{
			System.out.println("no tray supported");
			return;
		}
		Tray.confFrame = new ConfigurationFrame();
		langFrame = new LanguageFrame(confFrame);
		passDialog = new InputDialog(confFrame, true);
		usersFrame = new UsersFrame(ConfigurationFrame.language);
		comDialog = new ComDialog(confFrame, true,ConfigurationFrame.language);
		Image image = Toolkit.getDefaultToolkit().getImage("pic/logo.png");
		trayIcon = new TrayIcon(image);
		systemTray = SystemTray.getSystemTray();

		MenuItem configItem = new MenuItem(ConfigurationFrame.language[2]);
		MenuItem langItem = new MenuItem(ConfigurationFrame.language[0]);
		MenuItem exitItem = new MenuItem(ConfigurationFrame.language[1]);
		// These items are final so the anonymous listeners below can capture them.
		final MenuItem usersItem = new MenuItem(ConfigurationFrame.language[57]);
		final MenuItem comsItem = new MenuItem(ConfigurationFrame.language[98]);
		final MenuItem startItem = new MenuItem(ConfigurationFrame.language[90]);
		final MenuItem stopItem = new MenuItem(ConfigurationFrame.language[89]);
		
		popup.add(configItem);
		popup.addSeparator();
		popup.add(langItem);
		popup.addSeparator();
		popup.add(usersItem);
		popup.addSeparator();
		popup.add(comsItem);
		popup.addSeparator();
		popup.add(startItem);
		popup.addSeparator();
		popup.add(stopItem);
		popup.addSeparator();
		popup.add(exitItem);

		trayIcon.setPopupMenu(popup);
		trayIcon.addMouseListener(new MouseAdapter()
		{
			// On a single press the start and stop items are enabled to match the service state;
			// if the state cannot be read, both are enabled.
			public void mousePressed(MouseEvent e)
			{
				if (e.getClickCount() == 1)
				{
					try
					{
						if(ServiceControl.isRunning())
						{
							startItem.setEnabled(false);
							stopItem.setEnabled(true);
						}
						else
						{
							startItem.setEnabled(true);
							stopItem.setEnabled(false);
						}
					} catch (IOException e1)
					{
						startItem.setEnabled(true);
						stopItem.setEnabled(true);
					}
				}
			}
		});

		if (LanguageFrame.selectedLang != null)
		{
			confFrame.setLanguage(LanguageFrame.selectedLang);
		}
		
		try
		{
			// If the icon cannot be added, the stack trace is printed and the process exits with
			// status 0.
			systemTray.add(trayIcon);
		} catch (AWTException e)
		{
			e.printStackTrace();
			System.exit(0);
		}
		
		configItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				visibleAtScreenCenter(confFrame);
			}
		});

		langItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				visibleAtScreenCenter(langFrame);
			}
		});
		
		usersItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(checkAdminPassword())
				{
					usersFrame.setSize(usersFrame.getPreferredSize());
					visibleAtScreenCenter(usersFrame);
				}
			}
		});

		exitItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				System.exit(0);
			}
		});
		
		stopItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The service is stopped only when the confirmation dialog returns true; a failed
				// stop shows an error dialog.
				if(conf.showDialog(ConfigurationFrame.language[9], ConfigurationFrame.language[10]))
				{
					try
					{
						ServiceControl.stop();
					} catch (IOException e1)
					{
						new ErrorDialog().show(ConfigurationFrame.language[88], ConfigurationFrame.language[22]);
					}
				}
			}
		});
		
		startItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					ServiceControl.start();
				} catch (IOException e1)
				{
					new ErrorDialog().show(ConfigurationFrame.language[87], ConfigurationFrame.language[22]);
				}
			}
		});
		
		comsItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// Lists the ports from Com0Com and marks those DBHelper reports as busy. It
					// then passes both the list and a free pair computed from it to the dialog
					// before showing it.
					ArrayList coms = DBHelper.markBusyComs(Com0Com.getComs());
					comDialog.setFreeComs(Com0Com.getFreePair(coms));
					comDialog.setComs(coms);
					comDialog.setSize(comDialog.getPreferredSize());
					visibleAtScreenCenter(comDialog);
				} catch (IOException | SQLException e1)
				{
					e1.printStackTrace();
					new ErrorDialog().show(ConfigurationFrame.language[35], ConfigurationFrame.language[22]);
				}
				
			}
		});
	
		trayIcon.setToolTip(ConfigurationFrame.language[44]+" "+ParseFiles.getServerVersion());
		
		
		mess = new MessageDialog();
		err = new ErrorDialog();
		conf = new ConfDialog(confFrame,true);
		
		// A configured COM start number is passed to Com0Com; an empty or non-numeric value leaves
		// Com0Com unchanged.
		String st = ParseFiles.getComStart();
		if(st!=null && !st.isEmpty())
		{
			try
			{
				Com0Com.setComStart(Integer.parseInt(st));
			}catch(NumberFormatException e){}
		}
	}
	
	/**
	 * Sizes the window to its preferred size and centers it on the default screen size; for
	 * example, a 1920x1080 screen and a 400x300 window give x 760 and y 390.
	 */
	public static void visibleAtScreenCenter(Component window)
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle r = new Rectangle();
		
		r.x = screenSize.width / 2 - window.getPreferredSize().width / 2;
		r.y = screenSize.height / 2 - window.getPreferredSize().height / 2;
		r.width = window.getPreferredSize().width;
		r.height = window.getPreferredSize().height;

		window.setBounds(r);
		window.setVisible(true);
	}
	
	private boolean checkAdminPassword()
	{
		// The field is cleared on every call, even when already authorized, so an earlier entry is
		// never reused.
		InputDialog.superPassField.setText("");
		if(!authorized)
		{
			passDialog.setSize(passDialog.getPreferredSize());
			
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Rectangle r = new Rectangle();

			r.x = screenSize.width / 2 - passDialog.getPreferredSize().width / 2;
			r.y = screenSize.height / 2 - passDialog.getPreferredSize().height / 2;
			r.width = passDialog.getPreferredSize().width;
			r.height = passDialog.getPreferredSize().height;
			
			passDialog.setBounds(r);
			
			passDialog.setVisible(true);
			// The password is read as soon as setVisible returns, so the result depends on the
			// dialog having been closed by then.
			String p = new String(InputDialog.superPassField.getPassword());
			if(!DBHelper.checkUser("admin", p))
			{	
				// An entry of "-1" returns false without showing the error dialog; any other wrong
				// entry shows it.
				if(!p.equals("-1"))
					new ErrorDialog().show(ConfigurationFrame.language[59], ConfigurationFrame.language[22]);
				return false;
			}
			authorized = true;
		}
		return true;
	}
	
	/**
	 * Switches the tray image between the message and logo pictures, loaded from paths relative to
	 * the working directory.
	 */
	public static void setTrayIcon(boolean newMess)
	{
		if(newMess)
		{	
			Image image = Toolkit.getDefaultToolkit().getImage("pic/message.png");
			trayIcon.setImage(image);
		}
		else
		{
			Image image = Toolkit.getDefaultToolkit().getImage("pic/logo.png");
			trayIcon.setImage(image);
		}
	}
}
