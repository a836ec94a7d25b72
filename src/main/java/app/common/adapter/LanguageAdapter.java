package app.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornerex.c.ActionConstants;
import com.team.assistivetouch.easytouch.R;

import app.common.config.Constants;

/**
 * One radio row per code of Constants.LANGUAGES, named from ActionConstants.LANGUAGE_NAMES.
 * Tapping a row selects it.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
    private final Context context;
    private int selectedPosition;

    public LanguageAdapter(Context context, int selectedPosition) {
        this.context = context;
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_language, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.name.setText(ActionConstants.LANGUAGE_NAMES.get(Constants.LANGUAGES.get(position)));
        holder.radio.setChecked(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return Constants.LANGUAGES.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final RadioButton radio;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.language_tv_name);
            radio = itemView.findViewById(R.id.language_rb);
        }
    }
}
