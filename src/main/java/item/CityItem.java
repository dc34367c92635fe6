package item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.menu.MenuItem2;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.model.ICity;

/**
 * A city row of the city chooser: the city name, a note when the city is not open to visitors
 * (accessState other than 1), and a login button.
 */
public class CityItem extends MenuItem2 {

    /**
     * What the row reports to the chooser.
     */
    public interface Listener {
        /** The city was picked for visiting. */
        void onChoose();

        /** The city is not open to visitors yet. */
        void onUnpublished();

        /** The user wants to log in for this city. */
        void onLogin();
    }

    protected final ICity.City city;
    protected final Listener listener;

    public CityItem(ICity.City city, Listener listener) {
        super(null, city.cityName);
        this.city = city;
        this.listener = listener;
    }

    protected boolean isPublished() {
        return city.accessState == 1;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        View root = convertView;
        if (root == null) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.u7_item_city, parent, false);
        }
        TextView nameView = root.findViewById(R.id.city_item_name);
        TextView stateView = root.findViewById(R.id.city_item_state);
        TextView loginView = root.findViewById(R.id.city_item_login);

        nameView.setText(city.cityName);
        stateView.setVisibility(isPublished() ? View.GONE : View.VISIBLE);
        stateView.setOnClickListener(v -> listener.onUnpublished());
        loginView.setOnClickListener(v -> listener.onLogin());
        return root;
    }

    /**
     * A tap on the row picks a published city; on an unpublished one it reports that instead.
     */
    @Override
    public void onClick(View v) {
        if (isPublished()) {
            listener.onChoose();
        } else {
            listener.onUnpublished();
        }
    }
}
