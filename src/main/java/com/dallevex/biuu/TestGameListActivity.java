/*
 * Debug screen that takes a numeric game id typed by the user and converts it to a key with
 * GameIdHelper. It then fetches that game's details through MainApi and launches the game. The
 * request's subscription is passed to addSubscription from BaseActivity.
 */
package com.dallevex.biuu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.apkfuns.logutils.LogUtils;
import com.dallevex.biuu.base.BaseActivity;
import com.dallevex.biuu.common.GameIdHelper;
import com.dallevex.biuu.common.UiHelper;
import com.dallevex.biuu.retrofit.api.MainApi;
import com.dallevex.biuu.retrofit.base.ErrorSubscriber;
import com.dallevex.biuu.retrofit.bean.GameDetailInfo;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.client.GameService;

public class TestGameListActivity extends BaseActivity implements View.OnClickListener{

  private EditText editText;
  private Button goButton;
  private GameInfo gameInfo ;



  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test_game_list);
    initViews();
  }

  private void initViews() {

    editText = this.findViewById(R.id.edit);
    goButton = this.findViewById(R.id.go);
    goButton.setOnClickListener(this);

  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.go:

        String id = editText.getText().toString();

        // Empty input sends nothing; otherwise the text must parse as an int, so "42" or "-7"
        // pass, while "4 2" or "abc" end the click without a request.
        if (!TextUtils.isEmpty(id)) {
          int idNum;
          try {
            idNum = Integer.valueOf(id).intValue();
          } catch (NumberFormatException e) {
            // A number past the int range sends no request either.
            break;
          }
          // 把游戏id转换成linuxKey
          String linuxKey = GameIdHelper.getLinuxKey(idNum);

        // The detail lookup uses the converted key, not the typed number.
        addSubscription(GameService.getInstanceWithClass(MainApi.class).getGameDetail( linuxKey,
            new ErrorSubscriber<GameDetailInfo>() {
              @Override
              public void onNext(GameDetailInfo gameDetailInfo) {
                LogUtils.e(gameDetailInfo);

                // On success, the returned game is launched and the field is cleared for the next
                // id.
                UiHelper.launchGame(TestGameListActivity.this, gameDetailInfo.game);
                editText.setText("");

              }

              @Override
              public void onCompleted() {
                LogUtils.e("");
              }
            }));
        }

        break;
      default:
        break;

    }
  }
}
