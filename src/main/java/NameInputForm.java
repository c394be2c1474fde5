/*
 * Shows an LCDUI form with one text field that edits either RankScreen2.userName or
 * RankScreen2.phoneNumber, chosen by the flag given to showForm. The form sends its commands to
 * this object. commandAction writes the text back only for the OK command, then both OK and Back
 * switch the display to main.gameCanvas and drop the form objects. showForm must run before
 * commandAction, because commandAction reads okCommand, backCommand, textField and nameMode as
 * showForm left them.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 *<code>NameInputForm</code>管理用户输入姓名和手机号码
 *更新RankScreen2类中的用户信息
 *
 */
public final class NameInputForm implements CommandListener {
    /**
     *输入表单，显示文本框和命令按钮
     */
    public Form form;
    
    /**
     *用于输入姓名或手机号码的文本框
     */
    public TextField textField;
    
    /**
     *确定按钮
     *用于确认并更新RankScreen2的姓名或电话信息
     */
    public Command okCommand;
    
    /**
     *返回按钮
     *用于取消更新并返回游戏画面
     */
    public Command backCommand;
    
    /**
     *标记当前表单显示的模式
     *true表示姓名模式，false表示电话号码模式
     */
    public boolean nameMode;

    /**
     *显示姓名输入对话框或电话号码输入对话框
     *
     * @param nameMode 是否为姓名输入模式
     */
    public final void showForm(boolean nameMode) {
            this.nameMode = nameMode;
            
            // 创建姓名输入表单
            if (nameMode) {
                    form = new Form("请输入姓名");
                    // The field starts with the stored name and takes at most 10 characters of any
                    // kind; the phone field below starts with the stored number and takes up to 15
                    // digits only.
                    textField = new TextField("姓名", RankScreen2.userName, 10, TextField.ANY);
            } else {
                    // 创建电话号码输入表单
                    form = new Form("请输入手机号码");
                    textField = new TextField("手机号", RankScreen2.phoneNumber, 15, TextField.NUMERIC);
            }
            
            form.append(textField);
            
            // 初始化命令按钮
            okCommand = new Command("确定", Command.OK, 0);
            backCommand = new Command("返回", Command.BACK, 1);
            
            // 添加命令按钮
            form.addCommand(okCommand);
            form.addCommand(backCommand);
            // Without this listener, neither OK nor Back would reach commandAction.
            form.setCommandListener(this); // 设置命令事件监听器
            
            // 显示表单
            Display.getDisplay(main.midlet).setCurrent(form);
    }

    /**
     *处理命令按钮事件
     *根据模式更新RankScreen2的相应信息并返回游戏画面
     */
    public final void commandAction(Command command, Displayable displayable) {
            // nameMode, saved by the latest showForm, decides which RankScreen2 value receives the
            // text.
            if (command.equals(okCommand)) {
                    // 用户点击确定按钮
                    if (nameMode) {
                            // 更新用户姓名
                            RankScreen2.userName = textField.getString();
                    } else {
                            // 更新电话号码
                            RankScreen2.phoneNumber = textField.getString();
                    }
                    
                    // 返回游戏画面
                    Display.getDisplay(main.midlet).setCurrent(main.gameCanvas);
                    
                    // 清理资源
                    textField = null;
                    // With these cleared, a new showForm call is needed before commandAction can
                    // match a command again.
                    okCommand = null;
                    backCommand = null;
                    form = null;
                    return;
            }
            // Back leaves both RankScreen2 values as they were.
            if (command.equals(backCommand)) {
                    // 用户点击返回按钮，直接返回游戏画面
                    Display.getDisplay(main.midlet).setCurrent(main.gameCanvas);
                    
                    // 清理资源
                    textField = null;
                    okCommand = null;
                    backCommand = null;
                    form = null;
            }
    }
}
