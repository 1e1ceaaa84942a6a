package com.valdarex.dealgr;

import androidx.appcompat.app.AppCompatActivity;

public class USGameActivity extends AppCompatActivity {
}
