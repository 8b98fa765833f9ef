/*
 * Dagger singleton component; its three inject methods fill the injected fields of the history
 * fragment and both translate fragments.
 */
package solmenia.app.translatez.di;

import javax.inject.Singleton;

import app.translate.HistoryFragment;
import app.translate.TranslateFragment;
import app.translate.TranslateFragment2;
import dagger.Component;

@Singleton
@Component
public interface AppComponent {

    void inject(HistoryFragment fragment);

    void inject(TranslateFragment fragment);

    void inject(TranslateFragment2 fragment);
}
