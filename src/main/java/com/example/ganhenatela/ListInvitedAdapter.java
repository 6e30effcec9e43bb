/*
 * Renders one invited friend per row of inviteds_list_item. Each row shows the name, a masked
 * email and a masked phone, plus a points badge whose label, text color and background depend on
 * whether the invitation reward was earned. getView reuses a recycled row when one is given and
 * inflates a new one otherwise, then looks the views up again each time.
 */
package com.example.ganhenatela;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.example.ganhenatela.models.User;

import java.util.ArrayList;

public class ListInvitedAdapter extends ArrayAdapter<User> implements Filterable {
    private ArrayList<User> userList;
    private ArrayList<User> userFilteredList;
    private Context context;

    public ListInvitedAdapter(Context context, ArrayList<User> userList) {
        // The list goes to ArrayAdapter as its backing data, so getItem and the inherited filter
        // work on it.
        super(context, R.layout.inviteds_list_item, userList);
        this.userList = userList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.inviteds_list_item, parent, false);
        }

        TextView name = convertView.findViewById(R.id.name);
        TextView email = convertView.findViewById(R.id.email);
        TextView cellphone = convertView.findViewById(R.id.cellphone);
        TextView pointsText = convertView.findViewById(R.id.pointsText);
        TextView points = convertView.findViewById(R.id.points);

        String[] emailParts = user.getEmail().split("@");
        String maskedEmail = emailParts[0].substring(0, Math.min(2, emailParts[0].length())) + "********" + "@" + emailParts[1];
        // Shows the area code, the first two digits and the last three, for example area code 11
        // with "987654321" becomes "11 98***-*321". The cellphone needs at least three characters.
        String maskedCellphone = user.getDdd() + " " + user.getCellphone().substring(0, 2) + "***-*" + user.getCellphone().substring(user.getCellphone().length() - 3);

        name.setText(user.getName());
        email.setText(maskedEmail);
        cellphone.setText(maskedCellphone);

        // Only the value 1 counts as earned: the row gets the green "points earned" label and
        // badge. Any other value gets the gray "still to earn" styling.
        if (user.getInvitation_won() == 1) {
            pointsText.setText("Pontos\nganhos");
            pointsText.setTextColor(getContext().getResources().getColor(R.color.green_gt));
            points.setBackground(getContext().getResources().getDrawable(R.drawable.button_green));
        } else {
            pointsText.setText("Falta\nganhar");
            pointsText.setTextColor(getContext().getResources().getColor(R.color.gray_font));
            points.setBackground(getContext().getResources().getDrawable(R.drawable.button_gray));
        }

        // Set after the background because a background drawable with its own padding can replace
        // the view's padding.
        points.setPadding(25, 25, 25, 25);

        return convertView;
    }
}
