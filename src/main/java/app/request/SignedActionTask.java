/*
 * Routes the ACCEPT, CONFIRM, SAVE_GET_PAM and SIGN_GET_PAM_SEND document actions through the put
 * handling chosen by putAction. Any other action id falls back to the parent's run. An exception
 * is reported as a general error through the action manager.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

public class SignedActionTask extends DocumentActionTask{

	public SignedActionTask(MBSClient client, String tag, ClientProfile profile, Bundle bundle)
	{
		super(client, tag, profile, bundle);
	}
	
	@Override
	protected boolean isSignAction()
	{
		// SIGN_GET_PAM_SEND also counts as a signing action, in addition to whatever the parent
		// already treats as signing.
		return super.isSignAction() || "SIGN_GET_PAM_SEND".equals(actionId);
	}
	
	@Override
	public void run()
	{
		try
		{
			int action;
			// Action ids are mapped to small numbers first, and unknown ids get -1 and reach
			// default. A null actionId makes the string switch throw, which the catch reports as a
			// general error.
			switch (actionId)
			{
				case "ACCEPT": action = 0; break;
				case "CONFIRM": action = 1; break;
				case "SAVE_GET_PAM": action = 2; break;
				case "SIGN_GET_PAM_SEND": action = 3; break;
				default: action = -1;
			}
			switch (action) 
			{
				case 0: // ACCEPT
				case 1: // CONFIRM
				case 2: // SAVE_GET_PAM
				case 3: // SIGN_GET_PAM_SEND
				{
					// putAction "SEND" starts request processing, "FORCE" does a forced put, and
					// any other value does a plain put.
					if( "SEND".equals(putAction) )
						requestProcessing();
					else
							if( "FORCE".equals(putAction) )
								putForced();
							else
								put();
					break;
				}
				default:
					super.run();
			}
		}
		catch(Exception e) 
		{
			addGeneralError();
			AppServices.getActionManager().setErrorResult(requestId, errors);
		}
		finally
		{
			AppServices.getRequestManager().remove(this);
		}
	}

}
