/*
 * Remote interface of the Spectrum server stand-in (not the real server's protocol): a user logs
 * in and then reads, writes and searches the landscape's models, alarms and events.
 */
package standin.spectrum;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public interface SpectrumService extends Remote {
	String NAME = "SpectrumService";
	int DEFAULT_PORT = 1099;

	int MODEL_HANDLE = 0x129fa;
	int MODEL_TYPE_NAME = 0x10000;
	int MODEL_NAME = 0x1006e;
	int ALARM_CLEARABLE = 0x11f9b;

	int EVENT_ID = 0x100001;
	int EVENT_LOCAL_ID = 0x100002;
	int EVENT_TYPE = 0x100003;
	int EVENT_SEVERITY = 0x100004;
	int EVENT_DATE = 0x100005;
	int EVENT_CREATOR = 0x100006;
	int EVENT_MODEL = 0x100007;
	int EVENT_MODEL_NAME = 0x100008;
	int EVENT_MODEL_TYPE_NAME = 0x100009;

	/** A session for the account; a wrong user or password is refused. */
	String login(String user, String password) throws RemoteException, StandInException;

	AttrDef[] alarmAttributes(String session) throws RemoteException, StandInException;

	/** The alarm's values of ids (all when null); unknown IDs are left out. */
	Map<Integer, Object> readAlarm(String session, String alarmId, int[] ids) throws RemoteException, StandInException;

	/** Writes all values or none. */
	void writeAlarm(String session, String alarmId, Map<Integer, String> values) throws RemoteException, StandInException;

	void clearAlarm(String session, String alarmId) throws RemoteException, StandInException;

	String[] findAlarms(String session, Filter filter) throws RemoteException, StandInException;

	ModelInfo model(String session, int handle) throws RemoteException, StandInException;

	/** The model's values of ids (all when null); unknown IDs are left out. */
	Map<Integer, Object> readModel(String session, int handle, int[] ids) throws RemoteException, StandInException;

	/** Writes all values or none. */
	void writeModel(String session, int handle, Map<Integer, String> values) throws RemoteException, StandInException;

	int[] findModels(String session, Filter filter) throws RemoteException, StandInException;

	List<Map<Integer, Object>> findEvents(String session, Filter filter) throws RemoteException, StandInException;

	/** Records an event of the type on the model by the session's user; answers its ID. */
	String createEvent(String session, int model, int type, int severity, Map<Integer, String> attrs)
			throws RemoteException, StandInException;
}
