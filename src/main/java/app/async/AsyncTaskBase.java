package app.async;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.MainPageFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Errors;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.request.BaseRequestTask;

import app.contract.DataReceiverHolder;

/**
 * Базовый класс для всех автоматических задач, выполняемых запросами.
 */
public class AsyncTaskBase implements Runnable, Comparable<AsyncTaskBase> {

	/** Запрос, в данный момент обрабатывающий эту задачу. */
	protected BaseRequestTask host;
	/** Код действия, обрабатываемого в этой задаче. */
	protected int action;
	/** Приоритет задачи, отвечающий за порядок ее выполнения. */
	protected int priority;
	/**
	 * Состояния задачи по получателям результата: 101 — задача привязана к получателю,
	 * 199 — обработка завершена.
	 */
	private ConcurrentHashMap<Object, Integer> states;
	/** Группа, к которой принадлежит задача. */
	protected String group;
	/** Фрагмент, на котором должен быть выполнен обработчик задачи. */
	protected Fragment fragment;
	/** Активность. */
	protected AppCompatActivity activity;
	/** Представление, тег которого указан в задаче. Может быть null. */
	protected View view;
	/** Контроллер, в который надо отправить результат. */
	protected DataReceiverHolder presenter;

	protected String viewTag;
	protected Object result;
  private boolean autoRemove;
  private String requestId;

	/**
	 * The request's tag is both the view tag looked up in attach and the task-manager group used
	 * by updateState and finish.
	 */
	public AsyncTaskBase(BaseRequestTask task, int action, int priority) {
		this.host = task;
		this.action = action;
		task.getContext().getResources();
		task.getHandler();
		this.viewTag = task.getRequestId();
		this.priority = priority;
		// ConcurrentHashMap rejects null keys, so every state lookup or update needs a non-null
		// receiver.
		this.states = new ConcurrentHashMap<>();
		this.group = task.getRequestId();
	}

	/**
	 * Локализует тексты ошибок, которые можно изменить на клиенте.
	 */
	private void localizeErrors() {
		// Only a MainPageFragment target gets its messages rewritten. Other errors keep their
		// text.
		if (fragment instanceof MainPageFragment) {
			for (Errors e : host.getErrors()) {
				String message = null;
				if (Errors.isL511Error(e)) {
					message = fragment.getString(R.string.no_internet_connection);
				} else if (Errors.isL002Error(e)) {
					// The message becomes the "text" property, whatever it holds, including null.
					message = e.getProperty("text");
				} else {
					continue;
				}
				e.setMessage(message);
			}
		}
	}

	@Override
	public int compareTo(AsyncTaskBase another) {
		// Ascending order: a task with priority 1 sorts before one with priority 5 (compareTo
		// returns -1).
		return Integer.valueOf(priority).compareTo(Integer.valueOf(another.priority));
	}

	public AppCompatActivity getActivity() {
		return activity;
	}

	public BaseRequestTask getHost() {
		return host;
	}

	/**
	 * 100 means not attached, 101 attached, 199 finished. Other values come only from putState or
	 * updateState.
	 */
	public int getState(Object presenter) {
		if (states.containsKey(presenter)) {
			return states.get(presenter);
		} else {
			// состояние для получателя, к которому задача не привязана
			return 100;
		}
	}

	public int getPriority() {
		return priority;
	}

	public String getRequestId() {
		return requestId;
	}

	/**
	 * Проверяет, есть ли получатель, для которого задача ещё не в состоянии 101 или 199.
	 * @return true, если такой получатель есть.
	 */
	public boolean hasRunningTasks() {
		// Receivers left at 101 or 199 are ignored. Any other stored code, for example 150, makes
		// this true.
		boolean result = false;
		for (Map.Entry<Object, Integer> state : states.entrySet()) {
			if (!result) {
				int code = state.getValue();
				result = (code != 101) && (code != 199);
			}
		}
		return result;
	}

	/**
	 * Проверяет состояние задачи для указанного получателя.
	 * @param presenter Контроллер, для которого проверяется задача.
	 * @return false, если для получателя установлено состояние 101 или 199, иначе true.
	 */
	public boolean isNotWaiting(Object presenter) {
		// An unknown receiver counts as not waiting and returns true.
		boolean result = true;
		if (states.containsKey(presenter)) {
			int state = states.get(presenter);
			result = (state != 101) && (state != 199);
		}
		return result;
	}

	public void setResult(Object data) {
		this.result = data;
	}

	/**
	 * Привязывает фоновую задачу к передаваемому контроллеру.
	 */
	public void attach(DataReceiverHolder target) {
		presenter = target;
		// The receiver is marked attached even if it is not a Fragment. Then fragment, activity
		// and view keep their previous values.
		states.put(target, 101);
		if (target instanceof Fragment) {
			fragment = (Fragment)target;
			localizeErrors();
			View parentView = fragment.getView();
			// Activity and view are set only when this returns non-null. Otherwise they stay as
			// before, which is null on a new task.
			if (parentView != null) {
				activity = (AppCompatActivity)fragment.getActivity();
				view = parentView.findViewWithTag(viewTag);
			}
		}
	}

	/**
	 * Вызывается при завершении работы с таской.
	 */
	public void finish() {
		// The state is set before removal, because updateState finds the task through the group
		// list.
		updateState(199);
		if (autoRemove) {
			MBSClient client = MBSClient.getInstance();
			// Removing while iterating is allowed, because a CopyOnWriteArrayList iterator walks a
			// snapshot.
			CopyOnWriteArrayList<AsyncTaskBase> tasks = client.getTaskManager().getTaskQueue(group).getPendingRequests();
			for (AsyncTaskBase task : tasks) {
				if (task.getRequestId().equals(requestId)) {
					tasks.remove(task);
					break;
				}
			}
		}
	}

	/**
	 * Обновляет состояние первой задачи группы с тем же requestId.
	 */
	public void updateState(int state) {
		// This writes to the first task in the group with this requestId, which need not be this
		// object.
		if (group != null) {
			MBSClient client = MBSClient.getInstance();
			for (AsyncTaskBase task : client.getTaskManager().getTaskQueue(group).getPendingRequests()) {
				if (task.getRequestId().equals(requestId)) {
					task.putState(state);
					break;
				}
			}
		}
	}

	@Override
	public void run() { }

	/**
	 * Обновляет состояние для конкретного контроллера.
	 */
	public void putState(int state) {
		// presenter is set only by attach, so calling this before attach passes a null key and
		// throws.
		states.put(presenter, state);
	}

  public void setAutoRemove(boolean autoRemove) {
    this.autoRemove = autoRemove;
  }

  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }
}
