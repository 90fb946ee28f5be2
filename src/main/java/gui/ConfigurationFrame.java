/*
 * Builds and drives the program's settings window: it collects the system's serial ports and the
 * interface texts, shows the saved settings each time it becomes visible, and writes them back
 * when the user confirms. The constructor must fill the static language array and the coms list
 * before initComponents runs, because every widget takes its text and choices from them.
 * loadSettings reads the config files through ParseFiles and a direct read of ports.ini into the
 * fields, and saveSettings checks them with Validation, rejects overlapping sockets, writes the
 * same files, updates the database through DBHelper and can stop and start the service.
 * setLanguage reloads the shared texts and relabels this window, the tray menu and several other
 * dialogs, and showValid switches any field between its normal and its error border.
 */
package gui;

import channelserver.DBHelper;

import gnu.io.CommPortIdentifier;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import utils.BareBonesBrowserLaunch;
import utils.Com0Com;
import utils.ParseFiles;
import utils.ServiceControl;
import utils.Validation;

/**
 * Основное окно конфигурации программы
 */
public class ConfigurationFrame extends JFrame {

    /**
     * Язык
    */
    public static String language[] = new String[104];
    /**
     * Вектор картинок-флагов стран, соответствующих языкам интерфейса
     */
    public static ImageIcon langpics[] = null;
    /**
     * Доступные языки в папке "lang"
     */
    public static String[] langs = null;
    /**
     * Выбранный язык
     */
    public static String selectedLang = null;
    /**
     * Список COM-портов системы
     */
    public String[] coms = null;
    /**
     * радиокнопка (выкл.)
     */
    public static ImageIcon uncheck = new ImageIcon("pic/radio.png");
    /**
     * радиокнопка (вкл.)
     */
    public static ImageIcon check = new ImageIcon("pic/radioChecked.png");
    /**
     * флаг-кнопка (выкл.)
     */
    public static ImageIcon box = new ImageIcon("pic/uncheck.png");
    /**
     * флаг-кнопка (вкл.)
     */
    public static ImageIcon boxChecked = new ImageIcon("pic/check.png");
    /**
     * иконка приложения
     */
    public static BufferedImage logo = null;
    /**
     * Цвет начала градиента кнопки
     */
    public static final Color lButStartCol = new Color(250, 250, 250);
    /**
     * Цвет конца градиента кнопки
     */
    public static final Color lButEndCol = new Color(210, 210, 210);

    
    /**
     * Steps run in a fixed order: window icon, serial port list, current language name, language
     * file list, interface texts, flag pictures with the current language moved to the front, and
     * only then initComponents, which reads language[] and coms to label and fill the widgets.
     */
    public ConfigurationFrame() {
        
        // If pic/logo.png can't be read the exception is swallowed and logo stays null, so
        // setIconImage later receives null.
        try {
            // logo is static, so every construction replaces the image other code sees through
            // this field.
            logo = ImageIO.read(new File("pic/logo.png"));
        } catch (IOException io) {  }
        
        //получаем доступные COM-порты
        ArrayList<String> comList = new ArrayList<>();
        // Lists every port that the gnu.io library knows, serial or not; the type test below keeps
        // only serial ports.
        Enumeration portList = CommPortIdentifier.getPortIdentifiers();
        CommPortIdentifier portId;
        while(portList.hasMoreElements()) {
            portId = (CommPortIdentifier) portList.nextElement();
            // Ports of any other type, such as parallel ports, are left out of the combo box.
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
                comList.add(portId.getName());
        }
        // One slot more than the ports found: index 0 holds a single space meaning no port chosen.
        // With ports COM1 and COM3 the array is {" ", "COM1", "COM3"}, and saveSettings writes an
        // empty string whenever index 0 is selected.
        coms = new String[comList.size()+1];
        coms[0] = " ";
        for (int i=1;i<coms.length;++i)
            coms[i] = comList.get(i-1);
        
        
        //определяем текущий язык
        try {
            // The current language is the first text line of lang\selected.ini under the program
            // directory; the path uses a backslash separator. If the file is missing the
            // IOException is swallowed and selectedLang stays null, which selects the default
            // branch below.
            FileInputStream fis = new FileInputStream(ParseFiles.getAppDir()+"lang\\selected.ini");
            InputStreamReader is = new InputStreamReader(fis,"UTF-8");
            // Only the first line is read; readLine gives null for an empty file, which also leads
            // to the default branch.
            selectedLang = new BufferedReader(is).readLine();
            // Closing the reader also closes the underlying FileInputStream.
            is.close();
        } catch (IOException io) { }
        
        //формируем картинки флагов стран, соответствующих языкам интерфейса
        File[] files = (new File("lang/")).listFiles();
        // Collects the text before ".ini" of each entry of the lang folder, skipping the entry
        // whose name starts as selected, which holds the current language setting rather than
        // texts.
        ArrayList<String> fileNames = new ArrayList<>();
        for (int i=0;i<files.length;++i) {
            // The same split is done twice per entry, once to filter and once to store.
            if (!files[i].getName().split(".ini")[0].equals("selected")) //фильтруем файл настроек текущего языка
                fileNames.add(files[i].getName().split(".ini")[0]);
        }
        // At this point langs is in the order listFiles returned; the reordering loop below uses
        // it to pick each picture.
        langs = new String[fileNames.size()];
        fileNames.toArray(langs);
        // One flag picture slot per language, so langpics and langs share their indexes.
        langpics = new ImageIcon[langs.length];
        
        // A second listing of the same folder drives the reordering; the loop indexes langs with
        // its own counter, so the two listings are expected to hold the same entries in the same
        // order.
        String[] dirList = (new File("lang")).list();
        // fileNames is emptied so it can be rebuilt with the current language first.
        fileNames.clear();
   
        // Counts the language entries already handled in dirList; it is the index into langs and
        // langpics for the next language.
        int langPicsCntr = 0;
        //если текущий язык не определен (нет файла настроек) => устанавливаем русский язык и соответствующий флаг
        if (selectedLang==null) {
            // Without a saved choice the texts come from the русский file. Exactly language.length
            // (104) text lines are read, each trimmed and split once at its first space with the
            // part after it kept: a line " 5 Save settings " becomes "5 Save settings", splits
            // into "5" and "Save settings", and the second part is stored.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("lang/"+"русский"+".ini"),"UTF-8")) ) {
                // The index in language[] is the position of the line in the file, not the number
                // written before the text.
                for(int i=0;i<language.length;++i)
                   language[i] = reader.readLine().trim().split(" ",2)[1];
            } catch(IOException io) { io.printStackTrace(); }
            // Set after reading so that the reordering loop below treats русский as the current
            // language and moves its flag to the front.
            selectedLang = "русский";
        } else {
            //иначе читаем настройки текущего языка из файла настроек
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("lang/"+selectedLang+".ini"),"UTF-8")) ) {
                // Same parsing as the default branch, but with the file named by selectedLang.
                for(int i=0;i<language.length;++i)
                   language[i] = reader.readLine().trim().split(" ",2)[1];
            } catch(IOException io) { io.printStackTrace(); }
        }
        
    //формируем массив флагов стран, при этом ставим флаг текущего языка на первое место
        for (int i=0;i<dirList.length;++i) {
            // The selected.ini entry carries no texts and gets no flag.
            if (!dirList[i].contains("selected")) {
                // Swap case: the current language found after the first position. With entries A,
                // B (current), C: A is added normally; at B the counter is 1, so A is appended
                // again, position 0 is overwritten with B, pic[1] takes A's picture and pic[0]
                // gets B's; C is then added at the end, giving B, A, C with pictures in the same
                // order.
                if (dirList[i].split(".ini")[0].equals(selectedLang) && langPicsCntr!=0) {
                    // Appending the old first name keeps it in the list once position 0 is
                    // overwritten.
                    fileNames.add(fileNames.get(0));  //переносим наименование текущего языка вперед
                    // The old first picture moves to the slot this language would have used,
                    // keeping pictures aligned with names.
                    langpics[langPicsCntr] = langpics[0]; //копируем картинку для текущего языка вперед
                    fileNames.set(0, dirList[i].split(".ini")[0]);  //ставим текущий язык на первое место
                    // The picture comes from pic/<name>.png, using the name at this counter in the
                    // listFiles order.
                    langpics[0] = new ImageIcon("pic/"+langs[langPicsCntr]+".png");
                } else {
                    // When the current language is already first, or not reached yet, the name
                    // simply goes to the end.
                    fileNames.add(dirList[i].split(".ini")[0]); //иначе просто добавляем наименование языка в перечень доступных
                    // A picture that doesn't exist still yields an ImageIcon; it just has no image
                    // to show.
                    langpics[langPicsCntr] = new ImageIcon("pic/"+langs[langPicsCntr]+".png");
                }
                // Advanced only for language entries, so it keeps counting positions in langs and
                // langpics.
                ++langPicsCntr;
            }
        }
        // langs now holds the reordered names, with index 0 the current language whenever it was
        // found, matching the order of langpics.
        langs = new String[fileNames.size()];
        fileNames.toArray(langs);
        
        // Must follow the language and port loading, because initComponents reads language[] and
        // coms.
        initComponents();
        
        // Replaces the EXIT_ON_CLOSE set inside initComponents, so closing this window only hides
        // it instead of ending the program.
        this.setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    /**
     * Builds every widget, gives it its font, colors, text and position, and connects the
     * listeners to the handlers below; the texts all come from language[] as it stands when this
     * runs.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All components are created first, so the listeners and layouts set up below can refer to
        // any of them.
        newDevMode = new ButtonGroup();
        socketGroup = new ButtonGroup();
        jPanel1 = new JPanel();
        devicesAddressLabel = new JLabel();
        clientAddressLabel = new JLabel();
        devicesAddressField = new JTextField();
        clientAddressField = new JTextField();
        // GradientButton receives its first text and the two gradient colors from the static
        // constants; the text is set again with setText further down.
        okButton = new GradientButton(language[5],null,lButStartCol,lButEndCol);
        cancelButton = new GradientButton(language[6],null,lButStartCol,lButEndCol);
        devicesIpField = new JTextField();
        clientIpField = new JTextField();
        devicesAddressLabel1 = new JLabel();
        devicesIpField1 = new JTextField();
        devicesAddressField1 = new JTextField();
        csdComLabel = new JLabel();
        csdComboBox = new JComboBox<>();
        NewDevLabel = new JLabel();
        pLabel = new JLabel();
        p2Label = new JLabel();
        p3Label = new JLabel();
        jSeparator4 = new JSeparator();
        jSeparator5 = new JSeparator();
        jPanel2 = new JPanel();
        autoRadio = new JRadioButton();
        noRadio = new JRadioButton();
        requestRadio = new JRadioButton();
        comBoxWarn = new JCheckBox();
        mainMode = new JCheckBox();
        jSeparator6 = new JSeparator();
        jPanel3 = new JPanel();
        jLabel13 = new JLabel();
        jLabel15 = new JLabel();
        ipRange1Field = new JTextField();
        portRange1Field = new JTextField();
        jLabel26 = new JLabel();
        portRange2Field = new JTextField();
        comStartLabel = new JLabel();
        comStartField = new JTextField();
        openSockLab = new JLabel();
        onStartRadio = new JRadioButton();
        onConnRadio = new JRadioButton();
        jLabel14 = new JLabel();
        jSeparator7 = new JSeparator();
        dbLabel = new JLabel();
        dbHostLabel = new JLabel();
        dbUserLabel = new JLabel();
        dbHostField = new JTextField();
        dbUserField = new JTextField();
        dbPortLabel = new JLabel();
        dbPortField = new JTextField();
        dbPasswordLabel = new JLabel();
        dbPasswordField = new JPasswordField();
        jSeparator1 = new JSeparator();
        jPanel4 = new JPanel();
        histLab = new JLabel();
        histDaysField = new JTextField();
        daysLab = new JLabel();
        histWarnLab = new JLabel();
        support = new JLabel();

        // Overridden by the constructor after this method returns.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle(language[2]);
        setIconImage(logo);
        // Minimum, preferred and fixed size are all 650 by 700, so the absolute coordinates used
        // below stay valid.
        setMinimumSize(new Dimension(650, 700));
        setPreferredSize(new Dimension(650, 700));
        setResizable(false);
        // componentShown runs loadSettings each time the window is made visible, so fields always
        // start from the saved files and unsaved edits from a cancelled session are discarded;
        // componentResized goes to an empty handler.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                onResized(evt);
            }
            public void componentShown(ComponentEvent evt) {
                loadSettings(evt);
            }
        });
        // AbsoluteLayout places each child at the x, y, width and height given in its
        // AbsoluteConstraints; a width or height of -1 means the component's preferred size.
        getContentPane().setLayout(new AbsoluteLayout());

        jPanel1.setBackground(new Color(242, 245, 236));
        // Font style 1 is Font.BOLD, 0 is Font.PLAIN and 2 is Font.ITALIC throughout this method.
        jPanel1.setFont(new Font("Arial", 1, 13)); // NOI18N
        jPanel1.setMinimumSize(new Dimension(680, 643));
        jPanel1.setPreferredSize(new Dimension(680, 520));
        jPanel1.setLayout(new AbsoluteLayout());

        devicesAddressLabel.setFont(new Font("Arial", 1, 13)); // NOI18N
        devicesAddressLabel.setForeground(new Color(88, 99, 105));
        devicesAddressLabel.setText(language[3]);
        // First socket row (devices) at y 50; the second devices row sits at y 90 and the client
        // row at y 155, each with its port field at x 460.
        jPanel1.add(devicesAddressLabel, new AbsoluteConstraints(20, 50, 184, -1));

        clientAddressLabel.setFont(new Font("Arial", 1, 13)); // NOI18N
        clientAddressLabel.setForeground(new Color(88, 99, 105));
        clientAddressLabel.setText(language[4]);
        jPanel1.add(clientAddressLabel, new AbsoluteConstraints(20, 155, 184, -1));

        devicesAddressField.setFont(new Font("Arial", 0, 13)); // NOI18N
        devicesAddressField.setForeground(new Color(88, 99, 105));
        devicesAddressField.setPreferredSize(new Dimension(100, 21));
        // RoundFieldUI with a RoundBorder and 1, 5, 1, 5 padding is the normal look of a text
        // field; showValid rebuilds exactly this border when a field is marked correct, so the two
        // must stay the same.
        devicesAddressField.setUI(new RoundFieldUI());
        devicesAddressField.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        jPanel1.add(devicesAddressField, new AbsoluteConstraints(460, 50, 130, -1));

        clientAddressField.setFont(new Font("Arial", 0, 13)); // NOI18N
        clientAddressField.setForeground(new Color(88, 99, 105));
        clientAddressField.setPreferredSize(new Dimension(100, 21));
        clientAddressField.setUI(new RoundFieldUI());
        clientAddressField.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        jPanel1.add(clientAddressField, new AbsoluteConstraints(460, 155, 130, -1));

        okButton.setFont(new Font("Arial", 1, 13)); // NOI18N
        okButton.setForeground(new Color(88, 99, 105));
        okButton.setText(language[5]);
        okButton.setPreferredSize(new Dimension(120, 23));
        okButton.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        // OK runs the full validate and save path in saveSettings.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveSettings(evt);
            }
        });
        jPanel1.add(okButton, new AbsoluteConstraints(165, 620, -1, -1));

        cancelButton.setFont(new Font("Arial", 1, 13)); // NOI18N
        cancelButton.setForeground(new Color(88, 99, 105));
        cancelButton.setText(language[6]);
        cancelButton.setPreferredSize(new Dimension(120, 23));
        cancelButton.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        // Cancel only hides the window; nothing is written, and the next showing reloads the
        // fields from the files.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                hideFrame(evt);
            }
        });
        jPanel1.add(cancelButton, new AbsoluteConstraints(359, 620, -1, -1));

        devicesIpField.setFont(new Font("Arial", 0, 13)); // NOI18N
        devicesIpField.setForeground(new Color(88, 99, 105));
        devicesIpField.setPreferredSize(new Dimension(138, 21));
        devicesIpField.setUI(new RoundFieldUI());
        devicesIpField.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        // Pressing Enter in this field calls onDevicesIpAction, which does nothing.
        devicesIpField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onDevicesIpAction(evt);
            }
        });
        jPanel1.add(devicesIpField, new AbsoluteConstraints(210, 50, 155, -1));

        clientIpField.setFont(new Font("Arial", 0, 13)); // NOI18N
        clientIpField.setForeground(new Color(88, 99, 105));
        clientIpField.setPreferredSize(new Dimension(138, 21));
        clientIpField.setUI(new RoundFieldUI());
        clientIpField.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        jPanel1.add(clientIpField, new AbsoluteConstraints(210, 155, 155, -1));

        devicesAddressLabel1.setFont(new Font("Arial", 1, 13)); // NOI18N
        devicesAddressLabel1.setForeground(new Color(88, 99, 105));
        // Label of the second, optional devices row; its fields pass when empty through
        // isOptionalIP and isOptionalPort.
        devicesAddressLabel1.setText(language[24]);
        jPanel1.add(devicesAddressLabel1, new AbsoluteConstraints(20, 90, 185, -1));

        devicesIpField1.setFont(new Font("Arial", 0, 13)); // NOI18N
        devicesIpField1.setForeground(new Color(88, 99, 105));
        devicesIpField1.setPreferredSize(new Dimension(138, 21));
        devicesIpField1.setUI(new RoundFieldUI());
        devicesIpField1.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        // Pressing Enter here calls onDevicesIp1Action, which does nothing.
        devicesIpField1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onDevicesIp1Action(evt);
            }
        });
        jPanel1.add(devicesIpField1, new AbsoluteConstraints(210, 90, 155, -1));

        devicesAddressField1.setFont(new Font("Arial", 0, 13)); // NOI18N
        devicesAddressField1.setForeground(new Color(88, 99, 105));
        devicesAddressField1.setPreferredSize(new Dimension(100, 21));
        devicesAddressField1.setUI(new RoundFieldUI());
        devicesAddressField1.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        jPanel1.add(devicesAddressField1, new AbsoluteConstraints(460, 90, 130, -1));

        csdComLabel.setFont(new Font("Arial", 1, 13)); // NOI18N
        csdComLabel.setForeground(new Color(88, 99, 105));
        csdComLabel.setText(language[27]);
        jPanel1.add(csdComLabel, new AbsoluteConstraints(20, 195, 180, -1));

        csdComboBox.setFont(new Font("Arial", 1, 13)); // NOI18N
        csdComboBox.setForeground(new Color(88, 99, 105));
        // The model starts from coms as the constructor built it, with the blank entry first.
        csdComboBox.setModel(new DefaultComboBoxModel<>(coms));
        csdComboBox.setPreferredSize(new Dimension(80, 21));
        csdComboBox.setUI(ColorArrowUI.createUI(csdComboBox));
        csdComboBox.setBorder(new RoundBorder());
        csdComboBox.setRenderer(new IndentedRenderer(false));
        // Each time the list is about to open, refreshComPorts rebuilds it, so ports that appeared
        // after start-up can be chosen.
        csdComboBox.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                refreshComPorts(evt);
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
        });
        jPanel1.add(csdComboBox, new AbsoluteConstraints(210, 195, -1, -1));

        NewDevLabel.setFont(new Font("Arial", 1, 13)); // NOI18N
        NewDevLabel.setForeground(new Color(88, 99, 105));
        NewDevLabel.setText(language[41]);
        NewDevLabel.setVerticalAlignment(SwingConstants.TOP);
        // A fixed height of 60 with top alignment leaves room for a label text spanning several
        // lines.
        jPanel1.add(NewDevLabel, new AbsoluteConstraints(20, 370, 120, 60));

        pLabel.setFont(new Font("Arial", 1, 13)); // NOI18N
        pLabel.setForeground(new Color(88, 99, 105));
        pLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // The same text, language[43], labels the three socket port fields and, with " *", the
        // database port.
        pLabel.setText(language[43]);
        pLabel.setPreferredSize(new Dimension(61, 15));
        jPanel1.add(pLabel, new AbsoluteConstraints(390, 50, -1, -1));

        p2Label.setFont(new Font("Arial", 1, 13)); // NOI18N
        p2Label.setForeground(new Color(88, 99, 105));
        p2Label.setHorizontalAlignment(SwingConstants.RIGHT);
        p2Label.setText(language[43]);
        p2Label.setPreferredSize(new Dimension(61, 15));
        jPanel1.add(p2Label, new AbsoluteConstraints(390, 90, -1, -1));

        p3Label.setFont(new Font("Arial", 1, 13)); // NOI18N
        p3Label.setForeground(new Color(88, 99, 105));
        p3Label.setHorizontalAlignment(SwingConstants.RIGHT);
        p3Label.setText(language[43]);
        p3Label.setPreferredSize(new Dimension(61, 15));
        jPanel1.add(p3Label, new AbsoluteConstraints(390, 155, -1, -1));

        jSeparator4.setBackground(new Color(251, 251, 251));
        jSeparator4.setOpaque(true);
        jSeparator4.setPreferredSize(new Dimension(530, 2));
        // Separators at y 135, 235, 355 and 460 split the panel into the socket, database,
        // new-device and interception sections.
        jPanel1.add(jSeparator4, new AbsoluteConstraints(20, 135, 600, -1));

        jSeparator5.setBackground(new Color(251, 251, 251));
        jSeparator5.setOpaque(true);
        jSeparator5.setPreferredSize(new Dimension(530, 2));
        jPanel1.add(jSeparator5, new AbsoluteConstraints(20, 355, 600, -1));

        jPanel2.setOpaque(false);

        // Grouping the three radios makes them exclusive; saveSettings turns the choice into mode
        // 0, 1 or 2.
        newDevMode.add(autoRadio);
        autoRadio.setFont(new Font("Arial", 1, 13)); // NOI18N
        autoRadio.setForeground(new Color(88, 99, 105));
        autoRadio.setText(language[38]);
        autoRadio.setOpaque(false);
        autoRadio.setIcon(uncheck);
        autoRadio.setSelectedIcon(check);

        newDevMode.add(noRadio);
        noRadio.setFont(new Font("Arial", 1, 13)); // NOI18N
        noRadio.setForeground(new Color(88, 99, 105));
        noRadio.setText(language[40]);
        noRadio.setOpaque(false);
        noRadio.setIcon(uncheck);
        noRadio.setSelectedIcon(check);

        newDevMode.add(requestRadio);
        requestRadio.setFont(new Font("Arial", 1, 13)); // NOI18N
        requestRadio.setForeground(new Color(88, 99, 105));
        // The request radio is the default choice, matching mode 1, which is also the value
        // loadSettings falls back to.
        requestRadio.setSelected(true);
        requestRadio.setText(language[39]);
        requestRadio.setOpaque(false);
        requestRadio.setIcon(uncheck);
        requestRadio.setSelectedIcon(check);

        // A GroupLayout stacks the three radios vertically inside jPanel2, which is then placed
        // absolutely in jPanel1.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(autoRadio)
                    .addComponent(requestRadio)
                    .addComponent(noRadio))
                .addContainerGap(47, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(autoRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(requestRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(noRadio))
        );

        // jPanel2 sits right of NewDevLabel at x 122, level with it at y 370.
        jPanel1.add(jPanel2, new AbsoluteConstraints(122, 370, 160, -1));

        comBoxWarn.setFont(new Font("Arial", 1, 13)); // NOI18N
        comBoxWarn.setForeground(new Color(88, 99, 105));
        comBoxWarn.setText(language[47]);
        comBoxWarn.setOpaque(false);
        comBoxWarn.setVerticalAlignment(SwingConstants.TOP);
        // The checked state is saved inverted: checked writes "-" to showCom.ini, and loadSettings
        // checks the box when ParseFiles.showComWarn returns false.
        comBoxWarn.setIcon(new ImageIcon("pic/uncheck.png"));
        comBoxWarn.setSelectedIcon(new ImageIcon("pic/check.png"));
        jPanel1.add(comBoxWarn, new AbsoluteConstraints(308, 187, 260, 55));

        mainMode.setFont(new Font("Arial", 1, 13)); // NOI18N
        mainMode.setForeground(new Color(88, 99, 105));
        mainMode.setText(language[56]);
        mainMode.setOpaque(false);
        mainMode.setIcon(new ImageIcon("pic/uncheck.png"));
        mainMode.setSelectedIcon(new ImageIcon("pic/check.png"));
        // Saved as mode=main when checked and mode=secondary otherwise in config.properties.
        jPanel1.add(mainMode, new AbsoluteConstraints(20, 10, 510, -1));

        jSeparator6.setBackground(new Color(251, 251, 251));
        jSeparator6.setOpaque(true);
        jSeparator6.setPreferredSize(new Dimension(530, 2));
        jPanel1.add(jSeparator6, new AbsoluteConstraints(20, 460, 600, -1));

        jPanel3.setBackground(new Color(242, 245, 236));
        jPanel3.setPreferredSize(new Dimension(525, 175));
        // With a null layout the children keep the bounds given by setBounds and are never moved
        // by a layout manager.
        jPanel3.setLayout(null);

        jLabel13.setFont(new Font("Arial", 1, 13)); // NOI18N
        jLabel13.setForeground(new Color(88, 99, 105));
        jLabel13.setText(language[29]);
        // Container.add returns the component it added, so setBounds can be chained on the result.
        jPanel3.add(jLabel13).setBounds(10, 17, 179, 15);

        jLabel15.setFont(new Font("Arial", 1, 13)); // NOI18N
        jLabel15.setForeground(new Color(88, 99, 105));
        jLabel15.setText(language[30]);
        jPanel3.add(jLabel15).setBounds(10, 53, 179, 15);

        ipRange1Field.setFont(new Font("Arial", 0, 13)); // NOI18N
        ipRange1Field.setForeground(new Color(88, 99, 105));
        ipRange1Field.setPreferredSize(new Dimension(135, 21));
        ipRange1Field.setUI(new RoundFieldUI());
        ipRange1Field.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        jPanel3.add(ipRange1Field);
        ipRange1Field.setBounds(200, 17, 135, 21);

        portRange1Field.setFont(new Font("Arial", 0, 13)); // NOI18N
        portRange1Field.setForeground(new Color(88, 99, 105));
        portRange1Field.setPreferredSize(new Dimension(60, 21));
        portRange1Field.setUI(new RoundFieldUI());
        portRange1Field.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        jPanel3.add(portRange1Field);
        portRange1Field.setBounds(200, 53, 55, 21);

        jLabel26.setFont(new Font("Arial", 1, 13)); // NOI18N
        jLabel26.setForeground(new Color(88, 99, 105));
        jLabel26.setText("-");
        jPanel3.add(jLabel26).setBounds(265, 52, 4, 15);

        portRange2Field.setFont(new Font("Arial", 0, 13)); // NOI18N
        portRange2Field.setForeground(new Color(88, 99, 105));
        portRange2Field.setPreferredSize(new Dimension(60, 21));
        portRange2Field.setUI(new RoundFieldUI());
        portRange2Field.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        portRange2Field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPortRange2Action(evt);
            }
        });
        jPanel3.add(portRange2Field);
        portRange2Field.setBounds(280, 53, 55, 21);

        comStartLabel.setFont(new Font("Arial", 1, 13)); // NOI18N
        comStartLabel.setForeground(new Color(88, 99, 105));
        comStartLabel.setText(language[76]);
        jPanel3.add(comStartLabel).setBounds(10, 89, 179, 15);

        comStartField.setFont(new Font("Arial", 0, 13)); // NOI18N
        comStartField.setForeground(new Color(88, 99, 105));
        // Starting text from ParseFiles.getComStart; loadSettings replaces it only when the saved
        // rules have a fifth value.
        comStartField.setText(ParseFiles.getComStart());
        comStartField.setPreferredSize(new Dimension(35, 21));
        comStartField.setUI(new RoundFieldUI());
        comStartField.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        jPanel3.add(comStartField);
        comStartField.setBounds(200, 89, 35, 21);

        openSockLab.setFont(new Font("Arial", 1, 13)); // NOI18N
        openSockLab.setForeground(new Color(88, 99, 105));
        openSockLab.setHorizontalAlignment(SwingConstants.RIGHT);
        openSockLab.setText(language[95]);
        openSockLab.setHorizontalTextPosition(SwingConstants.RIGHT);
        jPanel3.add(openSockLab).setBounds(345, 10, 90, 40);

        socketGroup.add(onStartRadio);
        onStartRadio.setFont(new Font("Arial", 1, 13)); // NOI18N
        onStartRadio.setForeground(new Color(88, 99, 105));
        onStartRadio.setText(language[96]);
        onStartRadio.setOpaque(false);
        onStartRadio.setVerticalAlignment(SwingConstants.TOP);
        onStartRadio.setIcon(uncheck);
        onStartRadio.setSelectedIcon(check);
        jPanel3.add(onStartRadio).setBounds(445, 15, 210, 23);

        socketGroup.add(onConnRadio);
        onConnRadio.setFont(new Font("Arial", 1, 13)); // NOI18N
        onConnRadio.setForeground(new Color(88, 99, 105));
        // Opening sockets on connection is the default; loadSettings selects one of the two radios
        // each time the window is shown.
        onConnRadio.setSelected(true);
        onConnRadio.setText(language[97]);
        onConnRadio.setOpaque(false);
        onConnRadio.setVerticalAlignment(SwingConstants.TOP);
        onConnRadio.setIcon(uncheck);
        onConnRadio.setSelectedIcon(check);
        jPanel3.add(onConnRadio).setBounds(445, 35, 190, 50);

        // The interception rule panel occupies the bottom section, below the separator at y 460.
        jPanel1.add(jPanel3, new AbsoluteConstraints(10, 490, 660, 130));

        jLabel14.setFont(new Font("Arial", 1, 13)); // NOI18N
        jLabel14.setForeground(new Color(88, 99, 105));
        jLabel14.setText(language[91]);
        jPanel1.add(jLabel14, new AbsoluteConstraints(20, 475, 390, -1));

        jSeparator7.setBackground(new Color(251, 251, 251));
        jSeparator7.setOpaque(true);
        jSeparator7.setPreferredSize(new Dimension(530, 2));
        jPanel1.add(jSeparator7, new AbsoluteConstraints(20, 235, 600, -1));

        dbLabel.setFont(new Font("Arial", 1, 13)); // NOI18N
        dbLabel.setForeground(new Color(88, 99, 105));
        dbLabel.setText(language[92]);
        jPanel1.add(dbLabel, new AbsoluteConstraints(20, 250, 380, -1));

        dbHostLabel.setFont(new Font("Arial", 1, 13)); // NOI18N
        dbHostLabel.setForeground(new Color(88, 99, 105));
        // The " *" suffix is added to these database labels here and again in setLanguage.
        dbHostLabel.setText(language[93] + " *");
        jPanel1.add(dbHostLabel, new AbsoluteConstraints(20, 280, 178, -1));

        dbUserLabel.setFont(new Font("Arial", 1, 13)); // NOI18N
        dbUserLabel.setForeground(new Color(88, 99, 105));
        dbUserLabel.setText(language[94] + " *");
        jPanel1.add(dbUserLabel, new AbsoluteConstraints(20, 320, 178, -1));

        dbHostField.setFont(new Font("Arial", 0, 13)); // NOI18N
        dbHostField.setForeground(new Color(88, 99, 105));
        dbHostField.setPreferredSize(new Dimension(138, 21));
        dbHostField.setUI(new RoundFieldUI());
        dbHostField.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        jPanel1.add(dbHostField, new AbsoluteConstraints(210, 280, 155, -1));

        dbUserField.setFont(new Font("Arial", 0, 13)); // NOI18N
        dbUserField.setForeground(new Color(88, 99, 105));
        dbUserField.setPreferredSize(new Dimension(138, 21));
        dbUserField.setUI(new RoundFieldUI());
        dbUserField.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        jPanel1.add(dbUserField, new AbsoluteConstraints(210, 320, 155, -1));

        dbPortLabel.setFont(new Font("Arial", 1, 13)); // NOI18N
        dbPortLabel.setForeground(new Color(88, 99, 105));
        dbPortLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dbPortLabel.setText(language[43] + " *");
        dbPortLabel.setPreferredSize(new Dimension(61, 15));
        jPanel1.add(dbPortLabel, new AbsoluteConstraints(390, 280, -1, -1));

        dbPortField.setFont(new Font("Arial", 0, 13)); // NOI18N
        dbPortField.setForeground(new Color(88, 99, 105));
        dbPortField.setPreferredSize(new Dimension(100, 21));
        dbPortField.setUI(new RoundFieldUI());
        dbPortField.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        jPanel1.add(dbPortField, new AbsoluteConstraints(460, 280, 130, -1));

        dbPasswordLabel.setFont(new Font("Arial", 1, 13)); // NOI18N
        dbPasswordLabel.setForeground(new Color(88, 99, 105));
        dbPasswordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dbPasswordLabel.setText(language[61] + " *");
        dbPasswordLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        dbPasswordLabel.setPreferredSize(new Dimension(61, 15));
        jPanel1.add(dbPasswordLabel, new AbsoluteConstraints(371, 320, 80, -1));

        // The password starts empty and is filled by loadSettings when ParseFiles.getDbParams
        // returns values.
        dbPasswordField.setText("");
        dbPasswordField.setPreferredSize(new Dimension(100, 21));
        // RoundPassFieldUI is used because JPasswordField needs its own UI instead of
        // RoundFieldUI.
        dbPasswordField.setUI(new RoundPassFieldUI());
        dbPasswordField.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        jPanel1.add(dbPasswordField, new AbsoluteConstraints(460, 320, 130, -1));

        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        // Vertical separator between the new-device radios and the history panel, 80 pixels high.
        jPanel1.add(jSeparator1, new AbsoluteConstraints(282, 370, -1, 80));

        jPanel4.setOpaque(false);
        jPanel4.setLayout(new AbsoluteLayout());

        histLab.setFont(new Font("Arial", 1, 13)); // NOI18N
        histLab.setForeground(new Color(88, 99, 105));
        histLab.setText(language[77]);
        histLab.setVerticalAlignment(SwingConstants.TOP);
        jPanel4.add(histLab, new AbsoluteConstraints(6, 0, 200, 50));

        // "7" is only a starting value; loadSettings sets the saved histDays setting, or
        // DBHelper.defHistDays when none is saved.
        histDaysField.setText("7");
        histDaysField.setUI(new RoundFieldUI());
        histDaysField.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        jPanel4.add(histDaysField, new AbsoluteConstraints(193, 3, 40, 21));

        daysLab.setFont(new Font("Arial", 1, 13)); // NOI18N
        daysLab.setForeground(new Color(88, 99, 105));
        daysLab.setText(language[78]);
        jPanel4.add(daysLab, new AbsoluteConstraints(238, 6, 70, -1));

        // Italic, size 11, for the note under the history field.
        histWarnLab.setFont(new Font("Arial", 2, 11)); // NOI18N
        histWarnLab.setForeground(new Color(88, 99, 105));
        histWarnLab.setText(language[79]);
        histWarnLab.setVerticalAlignment(SwingConstants.TOP);
        jPanel4.add(histWarnLab, new AbsoluteConstraints(6, 38, 250, 50));

        jPanel1.add(jPanel4, new AbsoluteConstraints(307, 370, 340, 90));

        support.setFont(new Font("Arial", 1, 13)); // NOI18N
        support.setForeground(new Color(88, 99, 105));
        support.setHorizontalAlignment(SwingConstants.RIGHT);
        support.setText(language[103]);
        support.setVerticalAlignment(SwingConstants.TOP);
        // The support label acts as a link: entering it darkens the text and shows a hand cursor,
        // leaving restores both, and a click opens a page in the browser.
        support.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                openSupport(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                onSupportHover(evt);
            }
            public void mouseExited(MouseEvent evt) {
                onSupportExit(evt);
            }
        });
        jPanel1.add(support, new AbsoluteConstraints(400, 5, 230, 30));

        // jPanel1 is placed at the origin of the content pane, 700 by 670.
        getContentPane().add(jPanel1, new AbsoluteConstraints(0, 0, 700, 670));

        // pack sizes the window to the preferred size of 650 by 700 set on the frame above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // <editor-fold defaultstate="collapsed" desc=" listeners ">//GEN-BEGIN:listeners
    private void saveSettings(ActionEvent evt) {//GEN-FIRST:event_saveSettings
        
        // Every checked field gets its normal border first, so an error mark from an earlier
        // failed attempt disappears when that field is now correct.
        showValid(devicesIpField, true);
        showValid(devicesAddressField, true);
        showValid(clientIpField, true);
        showValid(clientAddressField, true);
        showValid(devicesIpField1, true);
        showValid(devicesAddressField1, true);
        showValid(dbHostField, true);
        showValid(dbPortField, true);
        showValid(dbUserField, true);
        showValid(histDaysField,true);
        
        //проверка полей на корректность
        if (!(Validation.isIP(devicesIpField.getText()) &&
             Validation.isPort(devicesAddressField.getText()) &&
             Validation.isIP(clientIpField.getText()) &&
             Validation.isPort(clientAddressField.getText()) &&
             Validation.isOptionalIP(devicesIpField1.getText()) &&
             Validation.isOptionalPort(devicesAddressField1.getText()) &&
             Validation.isPort(dbPortField.getText()) &&
             Validation.isIP(dbHostField.getText()) &&
             Validation.isMySQLAuth(dbUserField.getText()) &&
             Validation.isHistDays(histDaysField.getText()) )) {
            
            //если одно из полей некорректно - окрашиваем его, а для правильно заполненных
            //убираем цвет ошибки и возвращаем стандартное оформление и ждем исправления
            if (!Validation.isIP(devicesIpField.getText()))
                showValid(devicesIpField, false);
            // Each validator is called again on its own so that every wrong field is marked in one
            // pass, not just the first one the combined check met.
            if (!Validation.isPort(devicesAddressField.getText()))
                showValid(devicesAddressField, false);
            // The client socket needs a real IP and port, like the devices socket.
            if (!Validation.isIP(clientIpField.getText()))
                showValid(clientIpField, false);
            if (!Validation.isPort(clientAddressField.getText()))
                showValid(clientAddressField, false);
            // The second devices row uses the optional checks, so leaving it blank is accepted.
            if (!Validation.isOptionalIP(devicesIpField1.getText()))
                showValid(devicesIpField1, false);
            if (!Validation.isOptionalPort(devicesAddressField1.getText()))
                showValid(devicesAddressField1, false);
            // The database host is checked as an IP, so it must be an address and not a host name.
            if (!Validation.isPort(dbPortField.getText()))
                showValid(dbPortField, false);
            if (!Validation.isIP(dbHostField.getText()))
                showValid(dbHostField, false);
            // The database user goes through isMySQLAuth; the password field is not checked.
            if (!Validation.isMySQLAuth(dbUserField.getText()))
                showValid(dbUserField, false);
            // The history field goes through isHistDays, the same text later converted with
            // Integer.valueOf.
            if (!Validation.isHistDays(histDaysField.getText()))
                showValid(histDaysField, false);
            // Leaves the window open with the marks shown and nothing saved, so the user can
            // correct the fields and press OK again.
            return;
        }
        //получаем правила перехвата
        String maskIp = ipRange1Field.getText().trim();
        // The rule fields are read and checked only after all the main fields pass, so their
        // errors appear in a second round.
        String port1 = portRange1Field.getText().trim();
        String port2 = portRange2Field.getText().trim();
        String startCom = comStartField.getText();
        
        //убираем выделение ошибок с полей правил перехвата
        showValid(ipRange1Field, true);
        // The rule fields are reset here, not at the top, because they are checked only in this
        // second stage.
        showValid(portRange1Field, true);
        showValid(portRange2Field, true);
        // comStartField is not trimmed, unlike the other rule fields, before it goes through
        // isComStart.
        showValid(comStartField, true);
        
        //если поля корректны => проверяем правила на корректность
        if (!(Validation.isIP(maskIp) &&
             Validation.isPort(port1) &&
             Validation.isPort(port2) &&
             Validation.isComStart(startCom))) {
            
            // As above, each rule validator is repeated so that every wrong rule field is marked.
            if (!Validation.isIP(maskIp))
                showValid(ipRange1Field, false);
            if (!Validation.isPort(port1))
                showValid(portRange1Field, false);
            if (!Validation.isPort(port2))
                showValid(portRange2Field, false);
            if (!Validation.isComStart(startCom))
                showValid(comStartField, false);
            
            // Nothing is saved when a rule field is wrong.
            return;
        }
        
        //если заполнение правильно, производим проверку на взаимное пересечение

        //пересекаются ли введенные сокеты и базы данных?
        if (Validation.crossEachOther(devicesIpField.getText(),
                           devicesAddressField.getText(),
                           clientIpField.getText(),
                           clientAddressField.getText(),
                           devicesIpField1.getText(),
                           devicesAddressField1.getText(),
                           dbHostField.getText(),
                           dbPortField.getText())) {

            // When the sockets and the database address overlap, all eight address and port fields
            // are marked, because the check reports only that some pair collides.
            showValid(devicesIpField, false);
            showValid(devicesAddressField, false);
            showValid(clientIpField, false);
            showValid(clientAddressField, false);
            showValid(devicesIpField1, false);
            showValid(devicesAddressField1, false);
            showValid(dbHostField, false);
            showValid(dbPortField, false);
            
            //вывод сообщения об ошибке
            new ErrorDialog().show(language[31], language[22]);
            
        } 
        else if (Validation.confCross(devicesIpField.getText(),
                          devicesAddressField.getText(),
                          maskIp, port1, port2)) {

            // Only the devices socket and the three interception fields are marked when this pair
            // collides with the interception range.
            showValid(devicesIpField, false);
            showValid(devicesAddressField, false);
            showValid(ipRange1Field, false);
            showValid(portRange1Field, false);
            showValid(portRange2Field, false);
            new ErrorDialog().show(language[31], language[22]);
            
        } 
        else if (Validation.confCross(clientIpField.getText(),
                          clientAddressField.getText(), maskIp, port1, port2)) {

            // Same test for the client socket against the interception range; the branches run in
            // order, so only the first collision found is shown.
            showValid(clientIpField, false);
            showValid(clientAddressField, false);
            showValid(ipRange1Field, false);
            showValid(portRange1Field, false);
            showValid(portRange2Field, false);
            // Every collision shows the same two texts, language[31] and language[22].
            new ErrorDialog().show(language[31], language[22]);
            
        } 
        else if (Validation.confCross(devicesIpField1.getText(),
                          devicesAddressField1.getText(), maskIp, port1, port2)) {

            // The optional devices socket is tested against the range too; the test receives its
            // texts as they are, possibly empty.
            showValid(devicesIpField1, false);
            showValid(devicesAddressField1, false);
            showValid(ipRange1Field, false);
            showValid(portRange1Field, false);
            showValid(portRange2Field, false);
            new ErrorDialog().show(language[31], language[22]);
            
        } 
        else {

            //если поля заполнены корректно, и они не пересекаются => конфигурация успешно принята
            //по подтверждению пользователя сервис будет перезапущен
            boolean needToRestartVComSvc = Tray.conf.showDialog(language[48], language[49]);

            //проверки пройдены - устанавливаем значения переменным конфигурации
            String devicesIp = devicesIpField.getText();
            // parseInt relies on Validation.isPort having accepted this text above; text that
            // isn't a number would throw NumberFormatException here.
            int devicesPort = Integer.parseInt(devicesAddressField.getText());
            String clientIp = clientIpField.getText();
            int clientPort = Integer.parseInt(clientAddressField.getText());
            String ipFiltrDevices = devicesIpField1.getText().trim();

            // The optional filter port defaults to 0, so an empty field is written to ports.ini as
            // 0.
            int devicesPortFiltr = 0;
            try {
                // Any text parseInt rejects, including the empty string, leaves the 0 in place.
                devicesPortFiltr = Integer.parseInt(devicesAddressField1.getText().trim());
            } catch (NumberFormatException numbExcp) {
                //regardless
            }

            // Index 0 is the blank entry, saved as an empty string meaning no port.
            String comPort = "";
            if (csdComboBox.getSelectedIndex() != 0)
                comPort = csdComboBox.getSelectedItem().toString();

            //режим обработки новых устройств: 0 - авто, 1 - по запросу, 2 - без действия
            int modeVal = 1;
            // Mode values: 0 automatic, 1 on request (the starting value), 2 no action;
            // loadSettings maps them back to the same radios.
            if (autoRadio.isSelected()) {
                modeVal = 0;
            } else if (noRadio.isSelected()) {
                modeVal = 2;
            }

            //сохраняем настройку видимости данных COM-порта при выборе сокета
            try (OutputStream os = new FileOutputStream(ParseFiles.getAppDir()+"config\\showCom.ini");
                 PrintWriter pw = new PrintWriter(new OutputStreamWriter(os,"UTF-8"))) {
                // Inverted meaning: checked writes "-", unchecked writes "+".
                if (comBoxWarn.isSelected()) {
                    pw.println("-");
                } else {
                    pw.println("+");
                }
            } catch(IOException io) {}
            
            //сохраняем настройки портов
            try (OutputStream os = new FileOutputStream(ParseFiles.getAppDir()+"config\\ports.ini");
                    PrintWriter pr = new PrintWriter(new OutputStreamWriter(os,"UTF-8"))) {
                // ports.ini layout, one value per text line: devices IP, devices port, client IP,
                // client port, filter IP, filter port, two empty lines, COM port, one empty line,
                // mode. loadSettings reads the same positions, so both must change together.
                pr.println(devicesIp);
                pr.println(devicesPort);
                pr.println(clientIp);
                pr.println(clientPort);
                pr.println(ipFiltrDevices);
                pr.println(devicesPortFiltr);
                // The empty lines keep the positions that loadSettings skips with bare readLine
                // calls.
                pr.println();
                pr.println();
                pr.println(comPort);
                pr.println();
                pr.println(modeVal);
            } catch(IOException io) {}

            //сохраняем настройки главный/вторичный режим
            Properties properties = new Properties();
            // A fresh Properties object holds only this one key, so config.properties is rewritten
            // with nothing but mode.
            if (mainMode.isSelected())
                properties.setProperty("mode", "main");
            else
                properties.setProperty("mode", "secondary");
            // FileOutputStream truncates config.properties before store writes the key.
            try (OutputStream os = new FileOutputStream(ParseFiles.getAppDir()+"config.properties")) {
                properties.store(os, null);
            } catch(IOException io) {}

            //сохраняем правила перехвата
            ParseFiles.rememberRulesSettings(maskIp, maskIp, port1, port2, startCom);
            // startCom passed Validation.isComStart above, so it is a number.
            Com0Com.setComStart(Integer.parseInt(startCom));

            //сохраняем параметры соединения БД (HOST:PORT - user:password)
            ParseFiles.rememberDbParams(dbHostField.getText(),
                         dbPortField.getText(),
                         dbUserField.getText(),
                         new String(dbPasswordField.getPassword()));
            
            // Saves whether sockets open at start; loadSettings reads it back through
            // ParseFiles.openSocketsOnStart.
            ParseFiles.rememberSocketsOnStart(onStartRadio.isSelected());
            // Saved as the text that passed isHistDays; loadSettings reads it back with
            // getSetting("histDays").
            ParseFiles.rememberSetting("histDays", histDaysField.getText());

            //пытаемся отредактировать БД
            try {
                // A true result queues a message dialog; the history length update runs either
                // way.
                boolean schedOff= DBHelper.turnOnSchedulerIfOff();
                // Integer.valueOf relies on isHistDays having accepted the text.
                DBHelper.updHistDays(Integer.valueOf(histDaysField.getText()));
                if (schedOff) {
                    // invokeLater queues the dialog behind this handler on the event thread, so it
                    // appears only after the window is hidden and any service restart below has
                    // run.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            new ErrorDialog().show(ConfigurationFrame.language[51], ConfigurationFrame.language[102]);
                        }
                    });
                }
            } catch (SQLException sqlE) {
                // When the database can't be updated the value is kept in Tray.newHistDaysVal
                // instead; the settings files are already written at this point.
                Tray.newHistDaysVal = Integer.valueOf(histDaysField.getText());
            }

            // The window is hidden before the service restart, which may block on ServiceControl.
            setVisible(false);

            // The restart runs only if the user agreed in the confirmation dialog shown at the
            // start of this branch.
            if (needToRestartVComSvc) {
                try {
                    // A failed stop shows its own error but does not prevent the start attempt.
                    ServiceControl.stop();
                } catch (IOException io) {
                    new ErrorDialog().show(language[88], language[22]);
                }
                try{
                    ServiceControl.start();
                } catch (IOException io) {
                    // The start failure has its own text, language[87], distinct from the stop
                    // failure's language[88].
                    new ErrorDialog().show(language[87], language[22]);
                }
            }
        }
    }//GEN-LAST:event_saveSettings

    /**
     * Edits are dropped; loadSettings overwrites them on the next showing.
     */
    private void hideFrame(ActionEvent evt) {//GEN-FIRST:event_hideFrame
        setVisible(false);
    }//GEN-LAST:event_hideFrame

    /**
     * Runs on every componentShown; when ports.ini can't be opened the whole first block is
     * skipped and those fields keep what they showed before.
     */
    private void loadSettings(ComponentEvent evt) {//GEN-FIRST:event_loadSettings
        
        //читаем сохраненные ранее настройки из файла
        try (FileInputStream portsStream = new FileInputStream(ParseFiles.getAppDir()+"config\\ports.ini");
             InputStreamReader portsIs = new InputStreamReader(portsStream,"UTF-8");
             BufferedReader portsRdr = new BufferedReader(portsIs);) {
            // Values are read in the order saveSettings writes them; at the end of the file
            // readLine returns null instead of throwing.
            String ipDevices = portsRdr.readLine();
            String devicesPort = portsRdr.readLine();
            String ipClient = portsRdr.readLine();
            String clientPort = portsRdr.readLine();
            String ipFiltr;
            String filtrPort;
            // This fallback, like the COM port one below, is taken only when reading throws; a
            // shorter file gives null values instead.
            try {
                ipFiltr = portsRdr.readLine();
                filtrPort = portsRdr.readLine();
            } catch (Exception excp) {
                ipFiltr = "";
                filtrPort = "";
            }
            // Skips the two empty lines that saveSettings writes after the filter port.
            portsRdr.readLine();
            portsRdr.readLine();
            String comPort;
            try {
                comPort = portsRdr.readLine();
            } catch (Exception excp) {
                comPort = " ";
            }
            // Skips the empty line before the mode value.
            portsRdr.readLine();
            int comPortOpt;
            try {
                // A missing mode line gives parseInt a null, which throws NumberFormatException,
                // so the mode falls back to 1, on request; the same happens for any text that
                // isn't a number.
                comPortOpt = Integer.parseInt(portsRdr.readLine());
            } catch (IOException | NumberFormatException io) {
                comPortOpt = 1;
            }

            //устанавливаем загруженные значения в текстовые поля программы
            devicesIpField.setText(ipDevices);
            devicesAddressField.setText(devicesPort);
            clientIpField.setText(ipClient);
            clientAddressField.setText(clientPort);
            devicesIpField1.setText(ipFiltr);
            devicesAddressField1.setText(filtrPort);
            // On a non-editable JComboBox, a value not in the current model leaves the selection
            // as it was, so a saved port that is no longer present is not shown.
            csdComboBox.setSelectedItem(comPort);
            // Values other than 0, 1 and 2 match no case and leave the radio choice unchanged.
            switch(comPortOpt) {
                case 0: {
                    autoRadio.setSelected(true);
                    break;
                }
                case 1: {
                    requestRadio.setSelected(true);
                    break;
                }
                case 2: {
                    noRadio.setSelected(true);
                    break;
                }
            }
        } catch (IOException io) { }

        // Inverted, matching the "-" and "+" that saveSettings writes: showing the warning means
        // an unchecked box.
        if (ParseFiles.showComWarn())
            comBoxWarn.setSelected(false);
        else
            comBoxWarn.setSelected(true);

        // Reads the main or secondary mode that saveSettings stores in config.properties.
        if (ParseFiles.getMainMode())
            mainMode.setSelected(true);
        else
            mainMode.setSelected(false);

        // One of the two radios is always selected, so the socket group never stays empty after a
        // showing.
        if (ParseFiles.openSocketsOnStart())
            onStartRadio.setSelected(true);
        else
            onConnRadio.setSelected(true);

        //вывод параметров соединения с БД
        String[] dbSetts= ParseFiles.getDbParams();
        // When no database settings are saved, the four fields keep their current content.
        if (dbSetts!=null) {
            // Index order host, port, user, password matches the argument order of
            // rememberDbParams in saveSettings.
            dbHostField.setText(dbSetts[0]);
            dbPortField.setText(dbSetts[1]);
            dbUserField.setText(dbSetts[2]);
            dbPasswordField.setText(dbSetts[3]);
        }

        String setting = ParseFiles.getSetting("histDays");
        // With no saved setting the field shows DBHelper.defHistDays instead of the "7" from
        // initComponents.
        if (setting==null)
            setting=(""+ DBHelper.defHistDays);
        histDaysField.setText(setting);

        //убираем цвет ошибки с полей настройки, если таковой был
        showValid(devicesIpField, true);
        // Marks from a failed save must be cleared here because Cancel hides the window without
        // clearing them.
        showValid(devicesAddressField, true);
        showValid(clientIpField, true);
        showValid(clientAddressField, true);
        showValid(devicesIpField1, true);
        showValid(devicesAddressField1, true);
        showValid(dbHostField, true);
        showValid(dbPortField, true);
        showValid(dbUserField, true);
        // The password field is reset as well, using the text-field border like the others.
        showValid(dbPasswordField, true);
        showValid(histDaysField, true);
        //убираем цвет ошибки с полей правил перехвата, если таковой был
        showValid(ipRange1Field, true);
        // The rule fields, checked in the second stage of saveSettings, are reset too.
        showValid(portRange1Field, true);
        showValid(portRange2Field, true);
        showValid(comStartField, true);

        //сохраненные ранее правила перехвата устанавливаем в поля правил
        String[] rules = ParseFiles.getRules();
        // rules[1] is not shown; saveSettings passes the mask IP for both of the first two rule
        // values, so both hold the same text.
        if (rules != null) {
            ipRange1Field.setText(rules[0]);
            portRange1Field.setText(rules[2]);
            portRange2Field.setText(rules[3]);
            // A missing fifth value keeps the getComStart text that initComponents put in the
            // field.
            if (rules[4]!=null)
                comStartField.setText(rules[4]);
        }
    }//GEN-LAST:event_loadSettings

    /**
     * Bound to Enter in devicesIpField; it does nothing.
     */
    private void onDevicesIpAction(ActionEvent evt) {//GEN-FIRST:event_onDevicesIpAction
    }//GEN-LAST:event_onDevicesIpAction

    /**
     * Bound to Enter in devicesIpField1; it does nothing.
     */
    private void onDevicesIp1Action(ActionEvent evt) {//GEN-FIRST:event_onDevicesIp1Action
    }//GEN-LAST:event_onDevicesIp1Action

    /**
     * Bound to window resizes, which can't be made by the user because the frame is not resizable;
     * it does nothing.
     */
    private void onResized(ComponentEvent evt) {//GEN-FIRST:event_onResized
    }//GEN-LAST:event_onResized

    /**
     * Bound to Enter in portRange2Field; it does nothing.
     */
    private void onPortRange2Action(ActionEvent evt) {//GEN-FIRST:event_onPortRange2Action
    }//GEN-LAST:event_onPortRange2Action

    /**
     * Repeats the constructor's serial port scan each time the list opens and stores the result in
     * coms, with the blank entry first.
     */
    private void refreshComPorts(PopupMenuEvent evt) {//GEN-FIRST:event_refreshComPorts
        
        //получаем доступные COM-порты
        ArrayList<String> comList = new ArrayList<>();
        Enumeration portList = CommPortIdentifier.getPortIdentifiers();
        CommPortIdentifier portId;
        while(portList.hasMoreElements()) {
            portId = (CommPortIdentifier) portList.nextElement();
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
                comList.add(portId.getName());
        }
        coms = new String[comList.size()+1];
        coms[0] = " ";
        for (int i=1;i<coms.length;++i)
            coms[i] = comList.get(i-1);
        
        // A new DefaultComboBoxModel built from an array selects its first element, so the chosen
        // port is selected again; a port that is gone leaves the blank entry.
        Object comPort = csdComboBox.getSelectedItem();
        csdComboBox.setModel(new DefaultComboBoxModel<>(coms));
        // The item chosen before the rebuild is looked up in the new model by equality, so the
        // same port name is found again.
        csdComboBox.setSelectedItem(comPort);
    }//GEN-LAST:event_refreshComPorts

    /**
     * Opens the support page in the default browser through BareBonesBrowserLaunch.
     */
    private void openSupport(MouseEvent evt) {//GEN-FIRST:event_openSupport
        //открываем страницу поддержки
        BareBonesBrowserLaunch.openURL("http://vendor.example/support/contact/");
    }//GEN-LAST:event_openSupport

    private void onSupportHover(MouseEvent evt) {//GEN-FIRST:event_onSupportHover
        // A darker text and a hand cursor show that the label can be clicked.
        support.setForeground(new Color(58, 69, 75));
        support.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }//GEN-LAST:event_onSupportHover

    private void onSupportExit(MouseEvent evt) {//GEN-FIRST:event_onSupportExit
        // Restores the shared label color (88, 99, 105) and the default cursor.
        support.setForeground(new Color(88, 99, 105));
        support.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }//GEN-LAST:event_onSupportExit
    // </editor-fold>//GEN-END:listeners

    /**
     * Установка языка локализации
     * @param lang наименование языка (имя файла в папке "lang" без расширения)
     */
    public void setLanguage(String lang) {
        
        // selectedLang changes even if the language file can't be opened; in that case language[]
        // keeps the texts it already had and the relabelling below reuses them.
        selectedLang = lang;
        //загружаем тексты, параметры и настройки выбранного языка
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("lang/"+lang+".ini"),"UTF-8")) ) {
            // Same parsing as the constructor: 104 text lines, each keeping the part after its
            // first space.
            for(int i=0;i<language.length;++i)
                language[i] = reader.readLine().trim().split(" ",2)[1];
        } catch(IOException io) { }

        //устанавливаем новые тексты
        this.setTitle(language[2]);
        // Updates the title of the language window held by Tray.tray.
        Tray.tray.langFrame.setTitle(language[0]);
        support.setText(language[103]);
        mainMode.setText(language[56]);
        pLabel.setText(language[43]);
        p2Label.setText(language[43]);
        p3Label.setText(language[43]);
        cancelButton.setText(language[6]);
        okButton.setText(language[5]);
        devicesAddressLabel.setText(language[3]);
        clientAddressLabel.setText(language[4]);
        devicesAddressLabel1.setText(language[24]);
        comBoxWarn.setText(language[47]);
        // Only the even positions of the tray popup menu are relabelled; the odd ones are
        // separators.
        Tray.popup.getItem(0).setLabel(language[2]);
        // The indexes 0 to 12 follow the order in which the tray menu holds its items.
        Tray.popup.getItem(2).setLabel(language[0]);
        Tray.popup.getItem(4).setLabel(language[57]);
        Tray.popup.getItem(6).setLabel(language[98]);
        Tray.popup.getItem(8).setLabel(language[90]);
        Tray.popup.getItem(10).setLabel(language[89]);
        Tray.popup.getItem(12).setLabel(language[1]);
        // The tooltip is language[44] followed by a space and the server version from
        // ParseFiles.getServerVersion.
        Tray.trayIcon.setToolTip(language[44]+" "+ParseFiles.getServerVersion());
        jLabel13.setText(language[29]);
        jLabel15.setText(language[30]);
        comStartLabel.setText(language[76]);
        csdComLabel.setText(language[27]);
        NewDevLabel.setText(language[41]);
        autoRadio.setText(language[38]);
        requestRadio.setText(language[39]);
        noRadio.setText(language[40]);
        jLabel14.setText(language[91]);
        histLab.setText(language[77]);
        daysLab.setText(language[78]);
        histWarnLab.setText(language[79]);
        // These dialog buttons are static fields, so setting their texts changes the dialogs in
        // place.
        ConfDialog.confOk.setText(language[7]);
        ConfDialog.confCancel.setText(language[8]);
        ErrorDialog.errOk.setText(language[5]);
        MessageDialog.messOk.setText(language[5]);
        // The license dialog's fields are relabelled only when licenseOk exists.
        if (LicenseDialog.licenseOk!=null) {
            LicenseDialog.licenseOk.setText(language[53]);
            LicenseDialog.licenseCancel.setText(language[6]);
            LicenseDialog.licenseBox.setText(language[52]);
            // The license text is reloaded for the new language, and moving the caret to 0 scrolls
            // it back to the top.
            LicenseDialog.licensePane.setText(LicenseDialog.getLicenseText());
            LicenseDialog.licensePane.setCaretPosition(0);
        }

        // The password dialog and the users window receive the whole array and set their own texts
        // from it.
        Tray.tray.passDialog.setLanguage(language);
        Tray.tray.usersFrame.setLanguage(language);
        // The COM pairs dialog takes its texts only when it is built, so it is built again.
        Tray.tray.comDialog = new ComDialog(this, true, language);
        
        // Database labels get the " *" suffix, as initComponents does for host, user, password and
        // port.
        dbLabel.setText(language[92] + " *");
        dbHostLabel.setText(language[93] + " *");
        dbUserLabel.setText(language[94] + " *");
        dbPasswordLabel.setText(language[61] + " *");
        dbPortLabel.setText(language[43] + " *");
        openSockLab.setText(language[95]);
        // Radio texts change without touching which radio is selected.
        onStartRadio.setText(language[96]);
        onConnRadio.setText(language[97]);
    }
    
    /**
     * Показ невалидных полей
     * @param comp компонент
     * @param correct устанавливаемое состояние корректности (цвет поля: красный - некорректно, стандартный - корректно)
     */
    public static void showValid(JComponent comp, boolean correct) {
        // A combo box is recognised by attempting the cast: when it fails with ClassCastException
        // the flag becomes false, so the result is the same as an instanceof test.
        boolean isCombo = true;
        try {
            JComboBox box = (JComboBox)comp;
        } catch (Exception excp) {
            isCombo = false;
        }
        // Text fields get the error border wrapped with the 1, 5, 1, 5 padding they use normally,
        // so the text doesn't shift; combo boxes get InvalidBorder(true) without padding.
        if (!correct) {
            if (!isCombo) {
                comp.setBorder(BorderFactory.createCompoundBorder(new InvalidBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
            } else {
                comp.setBorder(new InvalidBorder(true));
            }
        } else {
            // The correct state rebuilds the border initComponents gave: RoundBorder with padding
            // for text fields and RoundBorder alone for combo boxes such as csdComboBox.
            if (!isCombo) {
                comp.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
            } else {
                comp.setBorder(new RoundBorder());
            }
        }
    }
    
    // <editor-fold defaultstate="collapsed" desc=" Variables declaration ">//GEN-BEGIN:variables
    private JLabel NewDevLabel;
    /**
     * First of three radios in newDevMode; selected means mode 0.
     */
    private JRadioButton autoRadio;
    private JButton cancelButton;
    private JTextField clientAddressField;
    private JLabel clientAddressLabel;
    private JTextField clientIpField;
    /**
     * Checked state is stored in showCom.ini inverted, as "-" when checked.
     */
    private JCheckBox comBoxWarn;
    /**
     * Holds the COM start number; saved among the interception rules and passed to
     * Com0Com.setComStart.
     */
    private JTextField comStartField;
    /**
     * Static, yet assigned in initComponents, so it refers to the label of the most recently built
     * frame.
     */
    public static JLabel comStartLabel;
    private JLabel csdComLabel;
    /**
     * Raw-typed list of serial port names whose first entry is the blank "no port" item.
     */
    private JComboBox csdComboBox;
    private JLabel daysLab;
    private JTextField dbHostField;
    private JLabel dbHostLabel;
    private JLabel dbLabel;
    /**
     * The password is read with getPassword and passed on as a new String to rememberDbParams.
     */
    private JPasswordField dbPasswordField;
    private JLabel dbPasswordLabel;
    private JTextField dbPortField;
    private JLabel dbPortLabel;
    private JTextField dbUserField;
    private JLabel dbUserLabel;
    private JTextField devicesAddressField;
    /**
     * Optional filter port of the second devices row; empty or non-numeric text is saved as 0.
     */
    private JTextField devicesAddressField1;
    private JLabel devicesAddressLabel;
    private JLabel devicesAddressLabel1;
    private JTextField devicesIpField;
    private JTextField devicesIpField1;
    /**
     * Days of history; saved as text with rememberSetting and sent to DBHelper.updHistDays as an
     * Integer.
     */
    private JTextField histDaysField;
    private JLabel histLab;
    private JLabel histWarnLab;
    /**
     * Interception mask IP; its text is saved as both of the first two rule values.
     */
    private JTextField ipRange1Field;
    /**
     * Static like comStartLabel, so these labels point at the components of the last frame built.
     */
    public static JLabel jLabel13;
    public static JLabel jLabel14;
    public static JLabel jLabel15;
    private JLabel jLabel26;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator4;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JSeparator jSeparator7;
    /**
     * Checked means mode=main in config.properties, unchecked mode=secondary.
     */
    private JCheckBox mainMode;
    /**
     * Holds autoRadio, requestRadio and noRadio so that exactly one is selected.
     */
    private ButtonGroup newDevMode;
    private JRadioButton noRadio;
    private JButton okButton;
    private JRadioButton onConnRadio;
    private JRadioButton onStartRadio;
    private JLabel openSockLab;
    private JLabel p2Label;
    private JLabel p3Label;
    private JLabel pLabel;
    /**
     * Lower bound of the interception port range, saved as the third rule value.
     */
    private JTextField portRange1Field;
    /**
     * Upper bound of the interception port range, saved as the fourth rule value.
     */
    private JTextField portRange2Field;
    private JRadioButton requestRadio;
    /**
     * Holds onStartRadio and onConnRadio; only onStartRadio's state is saved, as the
     * sockets-on-start flag.
     */
    private ButtonGroup socketGroup;
    /**
     * Clickable label that opens the support page and changes color and cursor on hover.
     */
    private JLabel support;
    // End of variables declaration//GEN-END:variables
}
