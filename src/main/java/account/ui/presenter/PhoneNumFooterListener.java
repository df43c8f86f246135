/*
 * Footer listener for a dialog owned by LoginPcodePresenter; it does nothing once the view has
 * detached.
 */
package account.ui.presenter;

import android.content.Intent;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class PhoneNumFooterListener implements IDefaultFooterListener {
    final LoginPcodePresenter presenter;

    PhoneNumFooterListener(LoginPcodePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onEvent(int which, Object data)
    {
        if (!presenter.isViewAttached())
        { return; }

        if (11 == which)
        {
            // Event 11 returns the entered phone number with result code 1000 and closes the page;
            // event 12 lets the presenter finish login after its delay.
            Intent intent = new Intent();
            intent.putExtra("phoneNum", presenter.getView().getPhoneNum());
            presenter.getView().setResult(1000, intent);
            presenter.getView().finish();

        }
        else if (12 == which)
        {
            presenter.finishLoginWithDelay();
        }
    }
}
