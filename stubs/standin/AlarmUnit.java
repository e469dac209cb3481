package standin;

import java.util.List;

/**
 * Plain stand-in for the Guardian alarm unit: it reads what the app sent it (ShadowHandsetSmsManager)
 * and answers from its own number as SMS, delivered by the Handset; camera pictures go out by MMS
 * through the MMSC stand-in.
 */
public class AlarmUnit {
	private final String number;
	private final String handsetNumber;
	private final Mmsc mmsc;
	private final byte[] picture;
	public String phone1 = "";
	public String phone2 = "";
	private boolean armed = false;
	private boolean lightOn = false;
	public int signal = 25;
	public boolean failNextPicture = false;

	/** @param handsetNumber the number of the handset the app runs on, as the unit sees it */
	public AlarmUnit(String number, String handsetNumber, Mmsc mmsc, byte[] picture) {
		this.number = number;
		this.handsetNumber = handsetNumber;
		this.mmsc = mmsc;
		this.picture = picture;
	}

	/** waits up to timeoutMs for commands from the app and answers each; gives the commands it read */
	public List<String> answer(long timeoutMs) throws InterruptedException {
		List<String> commands = ShadowHandsetSmsManager.takeSentTo(number, timeoutMs);
		for (String command : commands) {
			String reply = reply(command);
			if (reply != null) {
				Handset.deliverSms(number, reply);
			}
		}
		return commands;
	}

	/** the unit raises an alarm: "紧急报警" or "防区报警" */
	public void alarm(String kind) {
		Handset.deliverSms(number, "Guardian " + kind);
	}

	private String reply(String command) {
		if (command.startsWith("1#")) {
			phone1 = command.substring(2);
			return "一号手机设置OK";
		} else if (command.startsWith("2#")) {
			phone2 = command.substring(2);
			return "二号手机设置OK";
		}
		switch (command) {
		case "123123":
			return "本机号码" + handsetNumber;
		case "112233":
			return "密码正确OK";
		case "5":
			armed = true;
			return "设备已布防";
		case "6":
			armed = false;
			return "设备已撤防";
		case "3":
			lightOn = true;
			return "灯已开";
		case "4":
			lightOn = false;
			return "灯已关";
		case "0":
			return "【一号】" + phone1 + "【二号】" + phone2 + "【信号】" + signal + "【灯】" + (lightOn ? "开" : "关")
					+ "【防区】" + (armed ? "布防" : "撤防");
		case "1":
		case "2":
			Handset.deliverWapPush(mmsc.send(number, picture, failNextPicture));
			failNextPicture = false;
			return null;
		default:
			return null;
		}
	}
}
